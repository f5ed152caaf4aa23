/*
 * Data holder for one person: id, name, contact fields, a type code, a long balance, a note and a
 * rank. PersonAdapter shows the name and uses the balance sign to choose the status label and
 * color.
 */
package obterel.com.personalaccounting.orm;

public class Person {
    private int id;
    private String name;
    private String phone;
    private String address;
    private String email;
    private int type;
    /**
     * Its sign drives PersonAdapter's row: below zero is green with the first PersonType label,
     * above zero is red with the second, and zero gets a fixed label; the amount is always shown
     * as its absolute value.
     */
    private long balance;
    private String note;
    private int rank;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPhone() {
        return phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getAddress() {
        return address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getType() {
        return type;
    }

    public long getBalance() {
        return balance;
    }

    public String getNote() {
        return note;
    }

    public int getRank() {
        return rank;
    }
}
