/*
 * Pairs one Person with a list of PersonTransaction entries; PersonAdapter reads only the person,
 * for its name, id and balance.
 */
package obterel.com.personalaccounting.orm;

import java.util.ArrayList;

public class PersonLedger {

    private Person person;
    private ArrayList<PersonTransaction> transactions;

    public Person getPerson() {
        return person;
    }

    public void setTransactions(ArrayList<PersonTransaction> transactions) {
        this.transactions = transactions;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public ArrayList<PersonTransaction> getTransactions() {
        return transactions;
    }
}
