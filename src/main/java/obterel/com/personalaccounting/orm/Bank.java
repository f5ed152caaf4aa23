/*
 * Data holder for one bank account: id, name, balance, account number, a type code, contact
 * details, a logo string and a rank. AccountAdapter2 loads one per transfer side to show its name,
 * and uses the source account's rank to pick an icon.
 */
package obterel.com.personalaccounting.orm;

public class Bank {
    private int id;
    private String name;
    private long balance;
    private String accountNumber;
    private int type;
    private String phone;
    private String address;
    private String branch;
    private String logo;
    /**
     * Zero or below means no icon in AccountAdapter2; a positive value is passed to loadBankType
     * to find the bank type whose icon name is shown.
     */
    private int rank;

    public int getId() {
        return id;
    }

    public void setName(String name) {

        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public String getName() {
        return name;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getBalance() {
        return balance;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getType() {
        return type;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getPhone() {
        return phone;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getAddress() {
        return address;
    }

    public String getBranch() {
        return branch;
    }

    public String getLogo() {
        return logo;
    }

    public int getRank() {
        return rank;
    }
}
