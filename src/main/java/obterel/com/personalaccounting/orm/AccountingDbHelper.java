/*
 * One SQLiteOpenHelper owns the schema of a personal-accounting database, creating its tables,
 * upgrading older files and offering insert, update, delete and load methods for accounts,
 * categories, incomes, expenses, person entries, loans with installments, issued and received
 * checks, transfers, reminders and SMS links. Each method gets its own handle from the helper,
 * runs queries built by concatenation or with bound arguments, and copies cursor columns into
 * model objects. Many model fields are stored under column names unrelated to their own, so every
 * writer and reader of a table must use the same mapping. The grouped loaders run a GROUP BY query
 * for one row per date with its sum, then a second query per date for that date's rows. The two
 * report methods merge several queries into one MonthlySummary, tagging each source with a type
 * code and keeping running totals.
 */
package obterel.com.personalaccounting.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import obterel.com.personalaccounting.Checks.CheckBook;
import obterel.com.personalaccounting.Checks.CheckItem;
import obterel.com.personalaccounting.Reminders.ReminderItem;
import obterel.com.personalaccounting.groups.CategoryName;

/**
 * Holds no fields of its own; every method asks the helper for a handle, so the only state shared
 * between calls is the database file. Table and column names are spelled inside each query string,
 * and they must match the CREATE statements in onCreate and the columns added in onUpgrade, or the
 * query or the column read fails at run time.
 */
public class AccountingDbHelper extends SQLiteOpenHelper {


    public AccountingDbHelper(Context context) {

        // The file name and schema version 10 go to SQLiteOpenHelper, which calls onCreate when
        // the file does not exist and onUpgrade when the stored version is lower than 10. Any
        // schema change has to raise this number and add a matching branch in onUpgrade, otherwise
        // devices with an existing file keep the old tables.
        super(context, "sazehesabPersonalAccounting.db", null, 10);
    }



    /**
     * Returns every installment whose Status equals the argument, with the set's total holding how
     * many of them have Status 1. Because the query already filters on status, the total equals
     * the list size when status is 1 and is 0 for any other status; for example status 0 with
     * three matching rows gives three installments and total 0. An empty result gives an empty
     * list and total 0. The note and penalty columns are not read here.
     */
    public InstallmentSet loadInstallmentsByStatus(int status) {
        InstallmentSet result = new InstallmentSet();
        int paidCount = 0;
        ArrayList<Installment> installmentsList = new ArrayList<>();

        // status is an int, so concatenating it into the text cannot change the shape of the
        // query; the same pattern is used for the other numeric ids in this class.
        String selectQuery = "SELECT * FROM Installment WHERE Status=" + String.valueOf(status);
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, null);

        // moveToFirst returns false for an empty result, which skips the do-while entirely;
        // without this guard the loop body would read from a cursor positioned before the first
        // row.
        if (c.moveToFirst()) {
            do {
                Installment installment = new Installment();
                // Installment fields follow the columns that insertInstallment writes: loan id is
                // IdLoan, description is DateReminder, payment date is DateExport. Both sides must
                // stay in step.
                installment.setId(c.getInt(c.getColumnIndex("IdInstallment")));
                installment.setLoanId(c.getInt(c.getColumnIndex("IdLoan")));
                installment.setAmount(c.getLong(c.getColumnIndex("Amount")));
                installment.setDescription(c.getString(c.getColumnIndex("DateReminder")));
                installment.setPaymentDate(c.getString(c.getColumnIndex("DateExport")));
                installment.setDate(c.getString(c.getColumnIndex("DateInstallment")));
                // The name column is read here, but insertInstallment and updateInstallment do not
                // write it, so title is null for rows stored only through this class.
                installment.setTitle(c.getString(c.getColumnIndex("name")));
                installment.setStatus(c.getInt(c.getColumnIndex("Status")));
                installment.setAccountId(c.getInt(c.getColumnIndex("IdAccount")));
                installmentsList.add(installment);
                // Status 1 is the value the reports treat as paid: loadAccountReport and
                // loadAccountReportWithComments join only installments with Status=1.
                if (installment.getStatus() == 1) {
                    paidCount += 1;
                }
            } while (c.moveToNext());
        }

        result.setInstallments(installmentsList);
        result.setTotal(paidCount);

        // The cursor is closed before the database so no open cursor is left on a closed
        // connection.
        c.close();
        db.close();

        return result;
    }

    /**
     * Looks up one installment by primary key and returns null when the id is not found, so
     * callers must check for null. Unlike loadInstallmentsByLoanAndStatus it does not read
     * decription or AmountExtera, so note and penalty keep whatever values a new Installment
     * starts with.
     */
    public Installment loadInstallment(int idInstallment) {
        String selectQuery = "SELECT * FROM Installment WHERE IdInstallment=" + String.valueOf(idInstallment);
        SQLiteDatabase db = this.getReadableDatabase();
        Installment result = new Installment();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            result.setId(c.getInt(c.getColumnIndex("IdInstallment")));
            result.setLoanId(c.getInt(c.getColumnIndex("IdLoan")));
            result.setAmount(c.getLong(c.getColumnIndex("Amount")));
            result.setDescription(c.getString(c.getColumnIndex("DateReminder")));
            result.setPaymentDate(c.getString(c.getColumnIndex("DateExport")));
            result.setDate(c.getString(c.getColumnIndex("DateInstallment")));
            result.setTitle(c.getString(c.getColumnIndex("name")));
            result.setStatus(c.getInt(c.getColumnIndex("Status")));
            result.setAccountId(c.getInt(c.getColumnIndex("IdAccount")));
        } else {
            result = null;
        }

        c.close();
        db.close();
        return result;
    }

    /**
     * Deletes by bound id; a missing id deletes nothing and raises no error. Other installments of
     * the same loan are untouched.
     */
    public void deleteInstallment(int idInstallment) {
        SQLiteDatabase db = this.getWritableDatabase();
        String condition = "IdInstallment=?";
        db.delete("Installment", condition, new String[]{String.valueOf(idInstallment)});
        db.close();
    }

    /**
     * Loads one person entry by id. When no row matches, the freshly built Transaction2 is
     * returned with its default values instead of null, unlike loadExpense and loadIncome, so
     * callers cannot use null to detect a missing row here.
     */
    public Transaction2 loadIncomeExpensePerson(int id) {
        Transaction2 item = new Transaction2();

        SQLiteDatabase database = this.getReadableDatabase();

        String query = "SELECT * FROM IncomeExpensePerson WHERE IdIncomeExpensePerson =" + String.valueOf(id);

        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            item.setAccountId(cursor.getInt(cursor.getColumnIndex("IdAccount")));
            item.setNote(cursor.getString(cursor.getColumnIndex("Comments")));
            item.setId(cursor.getInt(cursor.getColumnIndex("IdIncomeExpensePerson")));
            item.setPersonId(cursor.getInt(cursor.getColumnIndex("IdPerson")));
            item.setDate(cursor.getString(cursor.getColumnIndex("DateStore")));
            item.setAmount(cursor.getLong(cursor.getColumnIndex("Amount")));
            item.setCategoryId(cursor.getInt(cursor.getColumnIndex("IdCategory")));
        }

        cursor.close();
        database.close();

        return item;
    }

    /**
     * Removes one person entry by id. The person's stored balance in Person.Amount is not changed
     * by this method.
     */
    public void deleteIncomeExpensePerson(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String clause = "IdIncomeExpensePerson=?";
        db.delete("IncomeExpensePerson", clause, new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Returns how many CzechOut rows were removed, which is 0 or 1 because IdCheck is the primary
     * key.
     */
    public int deleteCheckOut(int idCheck) {
        String table = "CzechOut";
        String whereClause = "IdCheck=?";
        String[] condition = new String[]{String.valueOf(idCheck)};

        return getReadableDatabase().delete(table, whereClause, condition);
    }

    /**
     * Stores an issued check and returns its new IdCheck cast to int, or -1 when SQLite rejects
     * the insert. BackCheckWage is not written, so it stays NULL until updateCheckOut stores a
     * return fee. The column mapping here must match updateCheckOut and the readers loadCheckOut
     * and loadCheckOutGroups.
     */
    public int insertCheckOut(CheckItem item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("Status", item.getStatus());
        values.put("DateExport", item.getIssueDate());
        values.put("CheckNumber", item.getSerial());
        values.put("DateReceipt", item.getStatusDate());
        // idva holds the payee id and TypeCategory says what kind of payee it is: the filters in
        // loadCheckOutGroups, loadPersonExpenses and deleteAccountIfUnused treat TypeCategory 0 as
        // a row of Person and 1 as a row of Accounts.
        values.put("idva", item.getPayeeId());
        values.put("DateReminder", item.getReminderDate());
        values.put("DateStore", item.getDueDate());
        values.put("Amount", item.getAmount());
        values.put("Comments", item.getNote());
        // The column is spelled decription in every CzechOut, CzechIN and Installment statement of
        // this class, so any new query has to use that exact spelling to reach it.
        values.put("decription", item.getDescription());
        values.put("IdAccount", item.getAccountId());
        values.put("TypeCategory", item.getPayeeType());

        int result = (int) db.insert("CzechOut", null, values);

        return result;
    }

    /**
     * Stores a reminder and returns its new IdReminder, or -1 on failure. The same seven columns
     * are written by updateReminder and read back by loadReminder and loadRemindersInRange.
     */
    public int insertReminder(ReminderItem item) {
        int result;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("Title", item.getTitle());
        values.put("Comments", item.getNotes());
        values.put("DateStore", item.getDate());
        // HOUR and Minute are stored as separate integers so loadRemindersInRange can order
        // reminders within one day by hour and then minute.
        values.put("HOUR", item.getHour());
        values.put("Minute", item.getMinute());
        values.put("IdPerson", item.getPersonId());
        // DateExport carries the register date, while DateStore carries the reminder date that the
        // range query filters and sorts on.
        values.put("DateExport", item.getRegisterDate());

        result = (int) db.insert("TBLReminder", null, values);
        db.close();

        return result;
    }

    /**
     * Stores one installment and returns its new IdInstallment, or -1 on failure. name, decription
     * and AmountExtera are not written, so a new row starts with a null note and the schema
     * default 0 as penalty; updateInstallment is the method that sets the last two.
     */
    public int insertInstallment(Installment item) {
        int result;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("IdAccount", item.getAccountId());
        values.put("Amount", item.getAmount());
        values.put("DateReminder", item.getDescription());
        values.put("DateExport", item.getPaymentDate());
        values.put("DateInstallment", item.getDate());
        values.put("Status", item.getStatus());
        // IdLoan ties the installment to its loan: deleteLoan removes installments by this column,
        // and the reports join Installment to Loan through it to get a category name.
        values.put("IdLoan", item.getLoanId());

        result = (int) db.insert("Installment", null, values);

        db.close();

        return result;
    }

    /**
     * Stores a loan and returns its new IdLoan, or -1. The getter names do not match the columns
     * they fill: date goes to CodeLoan, category to DateStore, type to IdAccount, status to
     * IdCategory, sortOrder to NumberInstallment, rate to PercentWage and position to TypeWage.
     * loadLoan and loadLoans read the first of these back the same way but do not read the last
     * three.
     */
    public int insertLoan(TransactionRecord item) {
        int result;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("name", item.getTitle());
        values.put("Comments", item.getComments());
        values.put("CodeLoan", item.getDate());
        values.put("DateStore", item.getCategory());
        values.put("IdAccount", item.getType());
        values.put("IdCategory", item.getStatus());
        values.put("Amount", item.getAmount());
        values.put("NumberInstallment", item.getSortOrder());
        values.put("PercentWage", item.getRate());
        values.put("TypeWage", item.getPosition());

        // IdCategory matters to the reports, which join paid installments to Loan and Category
        // with inner joins; installments of a loan whose IdCategory has no Category row therefore
        // do not appear in those reports.
        result = (int) db.insert("Loan", null, values);
        db.close();

        return result;
    }

    /**
     * Account fields map onto transfer columns: date is DateStore, and wage is the Wage fee
     * that the reports add to Amount.
     */
    public int insertTransfer(Account item) {
        int result;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // FromAccount and ToAccount are account ids; loadTransfersInRange and
        // deleteAccountIfUnused match either side, and the reports join both to Accounts to show
        // the two account names.
        values.put("FromAccount", item.getFromAccount());
        values.put("ToAccount", item.getToAccount());
        values.put("DateStore", item.getDate());
        values.put("Wage", item.getWage());
        values.put("Comments", item.getNote());
        values.put("Amount", item.getAmount());

        // Returns the new TransferId, or -1 when the insert fails.
        result = (int) db.insert("TransferAccount", null, values);
        db.close();

        return result;
    }

    /**
     * Stores an expense and returns its new IdExpense, or -1. Amount is stored as given and summed
     * as given by the day groups and reports; this method does not touch any account balance.
     */
    public int insertExpense(Transaction2 record) {
        int result;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("Amount", record.getAmount());
        values.put("Comments", record.getNote());
        values.put("DateStore", record.getDate());
        values.put("IdAccount", record.getAccountId());
        values.put("IdCategory", record.getCategoryId());

        result = (int) db.insert("Expense", null, values);
        db.close();

        return result;
    }

    /**
     * Stores an income the same way insertExpense stores an expense, except that the note comes
     * from getComments; returns the new IdIncome or -1.
     */
    public int insertIncome(Income income) {
        int result;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("Amount", income.getAmount());
        values.put("Comments", income.getComments());
        values.put("DateStore", income.getDate());
        values.put("IdAccount", income.getAccountId());
        values.put("IdCategory", income.getCategoryId());

        result = (int) db.insert("Income", null, values);
        db.close();

        return result;
    }

    /**
     * Loads every person group in table order; an empty table gives an empty list.
     */
    public ArrayList<CategoryName> loadGroupPersons() {
        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<CategoryName> result = new ArrayList<>();

        String query = "SELECT * FROM GroupPerson";

        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {

            do {

                CategoryName item = new CategoryName();
                item.setId(c.getInt(c.getColumnIndex("IdGroupPerson")));
                item.setWebId(c.getInt(c.getColumnIndex("IdGroupPersonWeb")));
                item.setName(c.getString(c.getColumnIndex("name")));
                result.add(item);

            } while (c.moveToNext());
        }

        c.close();
        db.close();

        return result;
    }

    /**
     * Lists categories whose TypeCategory equals parentCat and whose name contains the text name.
     * name is wrapped in % and bound as an argument, so an empty string matches every category of
     * that type with a non-null name, and "ca" matches "Cars" because SQLite's default LIKE
     * ignores case for ASCII letters.
     */
    public ArrayList<Category> loadCategories(int parentCat, String name) {

        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<Category> result = new ArrayList<>();

        String query = "SELECT * FROM Category WHERE TypeCategory = " + String.valueOf(parentCat) + " AND name LIKE ?";
        Cursor c = db.rawQuery(query, new String[]{"%" + name + "%"});

        if (c.moveToFirst()) {

            do {

                Category cat = new Category();
                cat.setId(c.getInt(c.getColumnIndex("IdCategory")));
                cat.setName(c.getString(c.getColumnIndex("name")));
                // IconCategory is the column insertCategory and updateCategory fill from
                // getTitleKey, so reading it into titleKey keeps both sides on one field.
                cat.setTitleKey(c.getString(c.getColumnIndex("IconCategory")));
                // TypeCategory, not the ParentCategory column, is the value exposed as parentId.
                cat.setParentId(c.getInt(c.getColumnIndex("TypeCategory")));

                result.add(cat);

            } while (c.moveToNext());
        }

        c.close();
        db.close();

        return result;
    }

    /**
     * Builds one group per expense date in the range, newest date first. The outer query uses
     * GROUP BY DateStore with sum(Amount) to get one row per date and its total; then, for every
     * date, a second query fetches that day's expenses. idCategory -1 turns off the category
     * filter. Bounds are compared as text, so dates must share one fixed-width, year-first format
     * for the order to be chronological, e.g. '2020/01/05' sorts before '2020/01/12'.
     */
    public ArrayList<CategoryGroup2> loadExpenseGroupsByDate(int idCategory, String date_from, String date_to) {

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<CategoryGroup2> result = new ArrayList<>();

        String query;
        if (idCategory == -1) {
            // SQLite allows SELECT * beside sum() in a grouped query; only DateStore and
            // TotalAmount are read from these rows, and the other columns would come from an
            // arbitrary row of the group.
            query = "SELECT *,sum(Amount) as TotalAmount FROM Expense" +
                    " WHERE DateStore >= '" + date_from + "' AND DateStore <= '" + date_to + "' GROUP BY DateStore ORDER BY DateStore DESC";
        } else {
            query = "SELECT *,sum(Amount) as TotalAmount FROM Expense" +
                    " WHERE (DateStore >= '" + date_from + "' AND DateStore <= '" + date_to + "') AND (IdCategory=" + String.valueOf(idCategory) + ") GROUP BY DateStore ORDER BY DateStore DESC";
        }
        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {

            do {
                CategoryGroup2 dayGroup = new CategoryGroup2();
                dayGroup.setName(c.getString(c.getColumnIndex("DateStore")));
                // CategoryGroup2 keeps the date in name and the day's sum in id, so callers read
                // the total through getId.
                dayGroup.setId(c.getLong(c.getColumnIndex("TotalAmount")));

                String innerQuery;
                if (idCategory == -1) {
                    // The inner query finds the day's rows with LIKE '%date%' and does not repeat
                    // the range filter, so any DateStore containing the group's date text matches.
                    // In the category branch the category filter is repeated so the items agree
                    // with the outer sum.
                    innerQuery = "SELECT * FROM Expense WHERE DateStore LIKE '%" + dayGroup.getName() + "%'";
                } else {
                    innerQuery = "SELECT * FROM Expense WHERE (DateStore LIKE '%" + dayGroup.getName() + "%') and (IdCategory=" + String.valueOf(idCategory) + ")";
                }

                // One inner query runs per date group, so a range covering n dates runs n+1
                // queries on the same handle; each inner cursor is closed before the outer cursor
                // moves on.
                Cursor c2 = db.rawQuery(innerQuery, null);
                ArrayList<Transaction2> expenses = new ArrayList<>();
                if (c2.moveToFirst()) {

                    do {
                        Transaction2 item = new Transaction2();
                        item.setDate(c2.getString(c2.getColumnIndex("DateStore")));
                        item.setAmount(c2.getLong(c2.getColumnIndex("Amount")));
                        item.setNote(c2.getString(c2.getColumnIndex("Comments")));
                        item.setAccountId(c2.getInt(c2.getColumnIndex("IdAccount")));
                        item.setCategoryId(c2.getInt(c2.getColumnIndex("IdCategory")));
                        item.setId(c2.getInt(c2.getColumnIndex("IdExpense")));
                        expenses.add(item);
                    } while (c2.moveToNext());
                }

                c2.close();

                dayGroup.setItems(expenses);
                result.add(dayGroup);
            } while (c.moveToNext());
        }

        c.close();
        db.close();

        return result;
    }

    /**
     * Groups incoming checks by DateExport, newest first; each group holds its sum and its checks.
     * status -1 and idPerson -1 turn off those filters. An end date is used only when its start date
     * is non-empty.
     */
    public ArrayList<CategoryGroup> loadCheckInGroups(int status, String dateExportStart, String dateExportEnd, String dateStoreStart, String dateStoreEnd, int idPerson) {

        ArrayList<CategoryGroup> result = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        // "where 1" is an always-true start so every optional filter below can begin with " and"
        // without checking whether an earlier filter was added.
        String query = "SELECT *,sum(Amount) as TotalAmount FROM CzechIN where 1 ";

        // The status branch replaces the whole string rather than appending, which only works
        // because it runs first, while the string still equals the base query; moving it after
        // another filter would drop that filter.
        if (status != -1)
            query = "SELECT *,sum(Amount) as TotalAmount FROM CzechIN where 1  and  Status=" + String.valueOf(status);

        // An empty start date turns the export-date range off, and the matching end date is then
        // not used.
        if (!"".equals(dateExportStart))
            query += " and DateExport>='" + dateExportStart + "' and DateExport <='" + dateExportEnd + "' ";

        if (!"".equals(dateStoreStart))
            query += " and DateStore>='" + dateStoreStart + "' and DateStore <='" + dateStoreEnd + "' ";


        if (idPerson != -1)
            query += " and IdPerson =" + String.valueOf(idPerson);

        // Groups by export date, newest first; TotalAmount is the sum over all checks of that date
        // that passed every filter.
        query += " GROUP BY DateExport ORDER BY DateExport DESC";

        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {

            do {
                CategoryGroup dayGroup = new CategoryGroup();
                dayGroup.setName(c.getString(c.getColumnIndex("DateExport")));
                dayGroup.setId(c.getLong(c.getColumnIndex("TotalAmount")));

                // The inner query repeats every filter from the outer one so a group's items are
                // the checks its TotalAmount summed, selected by a LIKE match on the group's
                // export date.
                String query2 = "SELECT * FROM CzechIN WHERE DateExport LIKE '%" + dayGroup.getName() + "%'";

                if (status != -1)
                    query2 += " and Status=" + String.valueOf(status);

                if (!"".equals(dateExportStart))
                    query2 += " and DateExport>='" + dateExportStart + "' and DateExport <='" + dateExportEnd + "' ";

                if (!"".equals(dateStoreStart))
                    query2 += " and DateStore>='" + dateStoreStart + "' and DateStore <='" + dateStoreEnd + "' ";

                if (idPerson != -1)
                    query2 += " and IdPerson =" + String.valueOf(idPerson);

                Cursor c2 = db.rawQuery(query2, null);
                ArrayList<Transaction> items = new ArrayList<>();
                if (c2.moveToFirst()) {

                    do {
                        // Transaction fields carry CzechIN columns under unrelated names: heading
                        // is DateReminder, amountText is DateStore, tag is DateExport, description
                        // is CheckNumber, typeId is IdTypeBank, date is Amount, dateText is
                        // Comments, kind is idva, title is decription, image is DateReceipt, note
                        // is BranchCheck, bankId is IdPerson and categoryId is Status.
                        // insertCheckIn, updateCheckIn and loadCheckIn use the same mapping, so
                        // changing one means changing all four.
                        Transaction item = new Transaction();
                        item.setHeading(c2.getString(c2.getColumnIndex("DateReminder")));
                        item.setAmountText(c2.getString(c2.getColumnIndex("DateStore")));
                        item.setTag(c2.getString(c2.getColumnIndex("DateExport")));
                        item.setDescription(c2.getString(c2.getColumnIndex("CheckNumber")));
                        item.setTypeId(c2.getInt(c2.getColumnIndex("IdTypeBank")));
                        item.setDate(c2.getLong(c2.getColumnIndex("Amount")));
                        item.setDateText(c2.getString(c2.getColumnIndex("Comments")));
                        item.setKind(c2.getInt(c2.getColumnIndex("idva")));
                        item.setTitle(c2.getString(c2.getColumnIndex("decription")));
                        item.setImage(c2.getString(c2.getColumnIndex("DateReceipt")));
                        item.setNote(c2.getString(c2.getColumnIndex("BranchCheck")));
                        item.setBankId(c2.getInt(c2.getColumnIndex("IdPerson")));
                        item.setId(c2.getInt(c2.getColumnIndex("IdCheck")));
                        item.setCategoryId(c2.getInt(c2.getColumnIndex("Status")));

                        items.add(item);
                    } while (c2.moveToNext());
                }

                c2.close();

                dayGroup.setItems(items);
                result.add(dayGroup);
            } while (c.moveToNext());
        }
        c.close();

        db.close();

        return result;
    }

    /**
     * Groups issued checks by DateExport, newest first, the way loadCheckInGroups does for
     * received checks: -1 for status, idperson or idaccount turns that filter off, and an empty
     * start date turns that range off. The person filter also requires TypeCategory=0, so only
     * checks paid to a person match. The account filter keeps checks drawn on the account or paid
     * into it: idaccount 7 keeps rows with IdAccount=7 and rows with idva=7 and TypeCategory=1.
     */
    public ArrayList<CheckBook> loadCheckOutGroups(int status, String dateExportStart, String dateExportEnd, String dateStoreStart, String dateStoreEnd, int idperson, int idaccount) {
        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<CheckBook> result = new ArrayList<>();

        // As in loadCheckInGroups, the status branch replaces the base string, so it must stay the
        // first filter applied.
        String query = "SELECT *,sum(Amount) as TotalAmount FROM CzechOut where 1";

        if (status != -1)
            query = "SELECT *,sum(Amount) as TotalAmount FROM CzechOut where 1 and  Status=" + String.valueOf(status);

        if (!"".equals(dateExportStart))
            query += " and DateExport>='" + dateExportStart + "' and DateExport <='" + dateExportEnd + "' ";

        if (!"".equals(dateStoreStart))
            query += " and DateStore>='" + dateStoreStart + "' and DateStore <='" + dateStoreEnd + "' ";

        if (idperson != -1)
            query += " and idva =" + String.valueOf(idperson) + " and TypeCategory=0";

        // The parentheses keep the OR inside the account filter; without them the earlier AND
        // conditions would bind only to the IdAccount test and rows paid into the account would
        // bypass them.
        if (idaccount != -1)
            query += " and (IdAccount=" + String.valueOf(idaccount) + " or (idva=" + String.valueOf(idaccount) + " and TypeCategory=1))";

        query += " GROUP BY DateExport ORDER BY DateExport DESC";

        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {

            do {
                CheckBook dayGroup = new CheckBook();
                dayGroup.setIssueDate(c.getString(c.getColumnIndex("DateExport")));
                dayGroup.setTotalAmount(c.getLong(c.getColumnIndex("TotalAmount")));


                // Each group's checks come from a second query carrying the same filters plus a
                // LIKE match on the group's issue date, so the list agrees with the group's total.
                String query2 = "SELECT * FROM CzechOut WHERE DateExport LIKE '%" + dayGroup.getIssueDate() + "%'";

                if (status != -1)
                    query2 += " and  Status=" + String.valueOf(status);

                if (!"".equals(dateExportStart))
                    query2 += " and DateExport>='" + dateExportStart + "' and DateExport <='" + dateExportEnd + "' ";

                if (!"".equals(dateStoreStart))
                    query2 += " and DateStore>='" + dateStoreStart + "' and DateStore <='" + dateStoreEnd + "' ";

                if (idperson != -1)
                    query2 += " and idva =" + String.valueOf(idperson) + " and TypeCategory=0";

                if (idaccount != -1)
                    query2 += " and (IdAccount=" + String.valueOf(idaccount) + " or (idva=" + String.valueOf(idaccount) + " and TypeCategory=1))";

                Cursor c2 = db.rawQuery(query2, null);
                ArrayList<CheckItem> items = new ArrayList<>();

                if (c2.moveToFirst()) {

                    do {

                        CheckItem check = new CheckItem();
                        check.setId(c2.getInt(c2.getColumnIndex("IdCheck")));
                        check.setPayeeType(c2.getInt(c2.getColumnIndex("TypeCategory")));
                        check.setPayeeId(c2.getInt(c2.getColumnIndex("idva")));
                        check.setDueDate(c2.getString(c2.getColumnIndex("DateStore")));
                        check.setStatusDate(c2.getString(c2.getColumnIndex("DateReceipt")));
                        check.setReminderDate(c2.getString(c2.getColumnIndex("DateReminder")));
                        check.setIssueDate(c2.getString(c2.getColumnIndex("DateExport")));
                        check.setAmount(c2.getLong(c2.getColumnIndex("Amount")));
                        check.setNote(c2.getString(c2.getColumnIndex("Comments")));
                        check.setDescription(c2.getString(c2.getColumnIndex("decription")));
                        check.setStatus(c2.getInt(c2.getColumnIndex("Status")));
                        check.setSerial(c2.getString(c2.getColumnIndex("CheckNumber")));
                        check.setAccountId(c2.getInt(c2.getColumnIndex("IdAccount")));
                        // BackCheckWage is read as an int and widened to long to suit
                        // setReturnFee.
                        check.setReturnFee(
                                (long) c2.getInt(c2.getColumnIndex("BackCheckWage"))
                        );

                        items.add(check);
                    } while (c2.moveToNext());
                }

                // The group receives its checks before it is added to result, and the inner cursor
                // is closed before the outer cursor advances.
                dayGroup.setChecks(items);
                result.add(dayGroup);
                c2.close();


            } while (c.moveToNext());
        }

        c.close();

        db.close();

        return result;
    }

    /**
     * Finds person groups whose name contains searchText, bound as a LIKE pattern wrapped in %; an
     * empty text returns every group with a non-null name.
     */
    public ArrayList<CategoryName> searchPersonGroups(String searchText) {
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM GroupPerson WHERE name LIKE ?";
        ArrayList<CategoryName> result = new ArrayList<>();

        Cursor c = db.rawQuery(query, new String[]{"%" + searchText + "%"});

        if (c.moveToFirst()) {

            do {
                CategoryName item = new CategoryName();
                item.setId(c.getInt(c.getColumnIndex("IdGroupPerson")));
                item.setWebId(c.getInt(c.getColumnIndex("IdGroupPersonWeb")));
                item.setName(c.getString(c.getColumnIndex("name")));
                result.add(item);

            } while (c.moveToNext());
        }

        c.close();
        db.close();

        return result;
    }

    /**
     * Returns reminders whose DateStore lies in the inclusive text range, sorted by date, then
     * hour, then minute, all descending, so the latest reminder comes first. Bounds are compared
     * as strings, so they need the same fixed-width format as the stored dates.
     */
    public List<ReminderItem> loadRemindersInRange(String dateFrom, String dateTo) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<ReminderItem> result = new ArrayList<>();
        String query = " SELECT * FROM TBLReminder WHERE (DateStore >= '" + dateFrom + "' AND DateStore <= '" + dateTo + "') Order by  DateStore DESC,HOUR DESC,Minute DESC";

        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {
            do {
                ReminderItem item = new ReminderItem();
                item.setTitle(c.getString(c.getColumnIndex("Title")));
                item.setPersonId(c.getInt(c.getColumnIndex("IdPerson")));
                item.setHour(c.getInt(c.getColumnIndex("HOUR")));
                item.setMinute(c.getInt(c.getColumnIndex("Minute")));
                item.setNotes(c.getString(c.getColumnIndex("Comments")));
                item.setDate(c.getString(c.getColumnIndex("DateStore")));
                item.setId(c.getInt(c.getColumnIndex("IdReminder")));
                item.setRegisterDate(c.getString(c.getColumnIndex("DateExport")));
                result.add(item);
            } while (c.moveToNext());
        }

        c.close();
        db.close();

        return result;
    }

    /**
     * Lists transfers in the date range, newest first. idAccount -1 returns every transfer; any
     * other id keeps transfers where that account is either the source or the target. The Account
     * objects returned here describe transfers, using fromAccount, toAccount, wage, amount, date
     * and note.
     */
    public List<Account> loadTransfersInRange(String date_from, String date_to, int idAccount) {
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "Select * From TransferAccount WHERE (DateStore >= '" + date_from + "' AND DateStore <= '" + date_to + "')";

        // The OR sits inside parentheses so it stays bound to the date filter instead of matching
        // transfers outside the range.
        if (idAccount != -1)
            query += " and (ToAccount=" + idAccount + " or FromAccount=" + idAccount + ")";

        query += " order by DateStore desc";

        Cursor c = db.rawQuery(query, null);
        List<Account> result = new ArrayList<>();

        if (c.moveToFirst()) {
            do {
                Account item = new Account();
                item.setNote(c.getString(c.getColumnIndex("Comments")));
                item.setToAccount(c.getInt(c.getColumnIndex("ToAccount")));
                item.setAmount(c.getLong(c.getColumnIndex("Amount")));
                item.setFromAccount(c.getInt(c.getColumnIndex("FromAccount")));
                item.setWage(c.getLong(c.getColumnIndex("Wage")));
                item.setDate(c.getString(c.getColumnIndex("DateStore")));
                // TransferId is the key that loadTransfer, updateTransfer and deleteTransfer use.
                item.setId(c.getInt(c.getColumnIndex("TransferId")));
                result.add(item);
            } while (c.moveToNext());
        }

        return result;
    }

    /**
     * Builds a report from four sources in the date range: incomes and expenses (types 0 and 1),
     * person entries (3 for negative amounts, 4 for positive), paid installments (5) and transfers
     * (6). Every fetched row adds to the totals, but only rows whose type equals operation go into
     * the list. Unlike loadAccountReportWithComments, operation -1 is not read as all types here,
     * so it yields an empty list with filled totals. idCategory -1 turns off the category filter
     * for the first three sources; transfers are not filtered by category.
     */
    public MonthlySummary loadAccountReport(String date_from, String date_to, int operation, int idCategory) {
        SQLiteDatabase db = this.getReadableDatabase();


        String subquery = " SELECT category_name,amount,account_name,date,type FROM (";

        // Both halves join Income or Expense to Accounts and Category with inner joins, so a row
        // whose account or category row is gone is left out of the list and the totals.
        subquery += "SELECT c.name as category_name, a.name as account_name,i.DateStore as date,i.Amount as amount,0 as type FROM Income i,Accounts a,Category c WHERE i.IdAccount= a.IdAccount AND i.IdCategory=c.IdCategory ";

        if (idCategory != -1)
            subquery += " and c.IdCategory=" + idCategory;

        // UNION, unlike UNION ALL, merges result rows that are identical in all five columns into
        // one; the constant type column keeps an income and an expense with otherwise equal values
        // apart.
        subquery += " UNION ";

        subquery += "SELECT c.name as category_name, a.name as account_name,i.DateStore as date,i.Amount as amount,1 as type FROM Expense i,Accounts a,Category c WHERE i.IdAccount= a.IdAccount AND i.IdCategory=c.IdCategory ";

        if (idCategory != -1)
            subquery += " and c.IdCategory=" + idCategory;


        // The outer WHERE filters the combined rows by the date alias, inclusive at both ends
        // because BETWEEN includes its bounds, so the range need not be repeated in each half.
        subquery += ") WHERE date BETWEEN '" + date_from + "' AND '" + date_to + "'";
        subquery += " ORDER BY date DESC";

        Cursor c;

        // Totals are kept as long so sums of many INTEGER amounts are added without int overflow.
        long totalExpense = 0, totalIncome = 0, totalDebt = 0;
        MonthlySummary result = new MonthlySummary();
        ArrayList<ReportEntry> items = new ArrayList<>();
        c = db.rawQuery(subquery, null);
        if (c.moveToFirst()) {
            do {
                ReportEntry item = new ReportEntry();
                item.setAmount(c.getLong(c.getColumnIndex("amount")));
                item.setAccount(c.getString(c.getColumnIndex("account_name")));
                item.setCategory(c.getString(c.getColumnIndex("category_name")));
                item.setType(c.getInt(c.getColumnIndex("type")));
                item.setDate(c.getString(c.getColumnIndex("date")));
                // Type 1 rows are expenses; every other row from this cursor is type 0, an income.
                if (item.getType() == 1)
                    totalExpense += item.getAmount();
                else
                    totalIncome += item.getAmount();
                // operation only picks which type is listed; the totals above are counted for
                // every row, so the summary totals stay the same whichever type the caller views.
                if (item.getType() == operation)
                    items.add(item);
            } while (c.moveToNext());
        }

        c.close();

        // Person entries join Accounts, Category and Person; SQLite lets the WHERE clause below
        // use the result alias date, which here stands for i.DateStore.
        String subquery2 = "SELECT p.name as personname,c.name as category_name, a.name as account_name,i.DateStore as date,i.Amount as amount FROM IncomeExpensePerson i,Accounts a,Category c,Person p WHERE i.IdAccount= a.IdAccount AND i.IdCategory=c.IdCategory and i.IdPerson= p.IdPerson";

        if (idCategory != -1)
            subquery2 += " AND  c.IdCategory=" + idCategory;

        subquery2 += " and (date BETWEEN '" + date_from + "' AND '" + date_to + "')";
        subquery2 += " ORDER BY date DESC";
        c = db.rawQuery(subquery2, null);


        long totalPersonPayments = 0, totalPersonReceipts = 0;
        if (c.moveToFirst()) {
            do {
                ReportEntry item = new ReportEntry();
                item.setAccount(c.getString(c.getColumnIndex("account_name")));
                item.setAmount(c.getLong(c.getColumnIndex("amount")));
                item.setAccount(c.getString(c.getColumnIndex("account_name")));
                item.setCategory(c.getString(c.getColumnIndex("category_name")));
                item.setDetail(c.getString(c.getColumnIndex("personname")));
                item.setDate(c.getString(c.getColumnIndex("date")));

                // The sign of Amount decides the type: -250 adds -250 to totalPersonPayments with
                // type 3, and 400 adds 400 to totalPersonReceipts with type 4. A zero amount is
                // counted in neither total and keeps whatever type ReportEntry starts with.
                if (item.getAmount() < 0) {
                    totalPersonPayments += item.getAmount();
                    item.setType(3);
                } else if (item.getAmount() > 0) {
                    totalPersonReceipts += item.getAmount();
                    item.setType(4);
                }
                if (item.getType() == operation)
                    items.add(item);
            } while (c.moveToNext());
        }

        c.close();


        // Paid installments come from Installment joined to Accounts and to a subquery L that adds
        // each loan's category name; date here is DateExport, the payment date written from
        // getPaymentDate, not the due date in DateInstallment.
        String subquery3 = "SELECT  a.name as account_name,i.DateExport as date,i.Amount as amount,L.category_name as category_name FROM Installment i,Accounts a,";
        subquery3 += "(";

        // With a category given, the filter sits in the join condition of L, so only loans in that
        // category survive and only their installments are reported.
        if (idCategory != -1)
            subquery3 += "SELECT Category.name as category_name,Loan.* FROM Loan INNER JOIN Category on Loan.IdCategory=Category.IdCategory AND  Category.IdCategory=" + idCategory;
        else
            subquery3 += "SELECT Category.name as category_name,Loan.* FROM Loan INNER JOIN Category on Loan.IdCategory=Category.IdCategory";

        // Only Status=1 rows are reported, the same value loadInstallmentsByStatus counts as paid.
        subquery3 += ") L WHERE i.IdAccount= a.IdAccount and i.Status=1 and L.IdLoan = i.IdLoan";

        subquery3 += " and (date BETWEEN '" + date_from + "' AND '" + date_to + "')";
        subquery3 += " ORDER BY date DESC";
        c = db.rawQuery(subquery3, null);


        if (c.moveToFirst()) {
            do {
                ReportEntry item = new ReportEntry();
                item.setAccount(c.getString(c.getColumnIndex("account_name")));
                item.setAmount(c.getLong(c.getColumnIndex("amount")));
                item.setCategory(c.getString(c.getColumnIndex("category_name")));
                item.setDate(c.getString(c.getColumnIndex("date")));
                // Installments always get type 5 and their amounts go to totalDebt; AmountExtera
                // penalties are not added in this report, whereas loadAccountReportWithComments
                // adds them.
                item.setType(5);
                totalDebt += item.getAmount();
                if (item.getType() == operation)
                    items.add(item);

            } while (c.moveToNext());
        }

        c.close();


        // Each transfer row reports the source account name as category_name and the target
        // account name as account_name, and its amount includes the fee: Amount 1000 with Wage 20
        // is reported as 1020.
        String subquery4 = "SELECT afrom.name as category_name, ato.name as account_name,i.DateStore as date,(i.Amount+i.Wage) as amount FROM TransferAccount i,Accounts afrom,Accounts ato ";
        subquery4 += " WHERE i.FromAccount= afrom.IdAccount AND i.ToAccount=ato.IdAccount";

        subquery4 += " and (date BETWEEN '" + date_from + "' AND '" + date_to + "')";
        subquery4 += " ORDER BY date DESC";
        c = db.rawQuery(subquery4, null);


        long transferAmount = 0;
        if (c.moveToFirst()) {
            do {
                ReportEntry item = new ReportEntry();
                item.setAccount(c.getString(c.getColumnIndex("account_name")));
                item.setAmount(c.getLong(c.getColumnIndex("amount")));
                item.setCategory(c.getString(c.getColumnIndex("category_name")));
                item.setDate(c.getString(c.getColumnIndex("date")));
                // Type 6 marks transfers; their sum becomes the total credit set below.
                item.setType(6);
                transferAmount += item.getAmount();
                if (item.getType() == operation)
                    items.add(item);
            } while (c.moveToNext());
        }
        c.close();




        db.close();

        // Totals are mapped to these fields: transfers to total credit, negative person entries to
        // total discount, positive person entries to total installment, and paid installments to
        // total debt. Expenses go to total income and incomes to total expense.
        result.setTotalCredit(transferAmount);
        result.setTotalIncome(totalExpense);
        result.setTotalExpense(totalIncome);
        result.setItems(items);
        result.setTotalDiscount(totalPersonPayments);
        result.setTotalInstallment(totalPersonReceipts);
        result.setTotalDebt(totalDebt);

        return result;
    }

    /**
     * Builds the same kind of report as loadAccountReport for one account, with comments and more
     * sources: incomes 0, expenses 1, person entries 3 and 4, paid installments with penalty 5,
     * transfers out 6, transfers in 7 including issued checks paid into this account, received
     * checks 8 and issued checks 9. operation -1 lists every type; any other value lists only that
     * type, while every fetched row still adds to its total.
     */
    public MonthlySummary loadAccountReportWithComments(String date_from, String date_to, int idAccount, int operation, int idCategory) {
        SQLiteDatabase db = this.getReadableDatabase();

        String subquery = " SELECT category_name,amount,account_name,date,type,comments FROM (";
        // The account filter a.IdAccount=idAccount works through the join on i.IdAccount, so only
        // incomes and expenses booked on this account are read.
        subquery += "SELECT i.Comments as comments,c.name as category_name, a.name as account_name,i.DateStore as date,i.Amount as amount,0 as type FROM Income i,Accounts a,Category c WHERE i.IdAccount= a.IdAccount AND i.IdCategory=c.IdCategory AND a.IdAccount=" + idAccount;
        if (idCategory != -1) subquery += " and c.IdCategory=" + idCategory;
        subquery += " UNION ";
        subquery += "SELECT i.Comments as comments,c.name as category_name, a.name as account_name,i.DateStore as date,i.Amount as amount,1 as type FROM Expense i,Accounts a,Category c WHERE i.IdAccount= a.IdAccount AND i.IdCategory=c.IdCategory AND a.IdAccount=" + idAccount;
        if (idCategory != -1) subquery += " and c.IdCategory=" + idCategory;
        subquery += ") WHERE date BETWEEN '" + date_from + "' AND '" + date_to + "'";
        subquery += " ORDER BY date DESC";

        Cursor cursor;

        long totalExpense = 0, totalIncome = 0, totalPersonPayments = 0, totalPersonReceipts = 0, totalDebt = 0, transferFromTotal = 0, transferToTotal = 0, checkInTotal = 0, checkOutTotal = 0;
        MonthlySummary result = new MonthlySummary();

        ArrayList<ReportEntry> items = new ArrayList<>();

        cursor = db.rawQuery(subquery, null);
        if (cursor.moveToFirst()) {
            do {
                ReportEntry item = new ReportEntry();
                item.setAmount(cursor.getLong(cursor.getColumnIndex("amount")));
                item.setAccount(cursor.getString(cursor.getColumnIndex("account_name")));
                item.setCategory(cursor.getString(cursor.getColumnIndex("category_name")));
                item.setType(cursor.getInt(cursor.getColumnIndex("type")));
                item.setDate(cursor.getString(cursor.getColumnIndex("date")));
                item.setComments(cursor.getString(cursor.getColumnIndex("comments")));
                if (item.getType() == 1)
                    totalExpense += item.getAmount();
                else
                    totalIncome += item.getAmount();
                // operation == -1 lists every type, which loadAccountReport does not do.
                if (item.getType() == operation || operation == -1)
                    items.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();

        // Person entries booked on this account; the sign of each amount picks type 3 or 4 exactly
        // as in loadAccountReport.
        String subquery2 = "SELECT i.Comments as comments, p.name as personname,c.name as category_name, a.name as account_name,i.DateStore as date,i.Amount as amount FROM IncomeExpensePerson i,Accounts a,Category c,Person p WHERE i.IdAccount= a.IdAccount AND i.IdCategory=c.IdCategory and i.IdPerson= p.IdPerson AND a.IdAccount=" + idAccount;
        if (idCategory != -1) subquery2 += " AND  c.IdCategory=" + idCategory;
        subquery2 += " and (date BETWEEN '" + date_from + "' AND '" + date_to + "')";
        subquery2 += " ORDER BY date DESC";
        cursor = db.rawQuery(subquery2, null);
        if (cursor.moveToFirst()) {
            do {
                ReportEntry item = new ReportEntry();
                item.setAccount(cursor.getString(cursor.getColumnIndex("account_name")));
                item.setAmount(cursor.getLong(cursor.getColumnIndex("amount")));
                item.setAccount(cursor.getString(cursor.getColumnIndex("account_name")));
                item.setCategory(cursor.getString(cursor.getColumnIndex("category_name")));
                item.setDetail(cursor.getString(cursor.getColumnIndex("personname")));
                item.setDate(cursor.getString(cursor.getColumnIndex("date")));
                item.setComments(cursor.getString(cursor.getColumnIndex("comments")));
                if (item.getAmount() < 0) {
                    totalPersonPayments += item.getAmount();
                    item.setType(3);
                } else if (item.getAmount() > 0) {
                    totalPersonReceipts += item.getAmount();
                    item.setType(4);
                }
                if (item.getType() == operation || operation == -1)
                    items.add(item);
            } while (cursor.moveToNext());
        }


        // This installment query also reads AmountExtera, the penalty column that
        // updateInstallment writes.
        String subquery3 = "SELECT  a.name as account_name,i.DateExport as date,i.Amount as amount,i.AmountExtera as amountextera,L.category_name as category_name FROM Installment i,Accounts a,";
        subquery3 += "(";
        if (idCategory != -1) subquery3 += "SELECT Category.name as category_name,Loan.* FROM Loan INNER JOIN Category on Loan.IdCategory=Category.IdCategory AND  Category.IdCategory=" + idCategory;
        else subquery3 += "SELECT Category.name as category_name,Loan.* FROM Loan INNER JOIN Category on Loan.IdCategory=Category.IdCategory";
        subquery3 += ") L WHERE i.IdAccount= a.IdAccount and i.Status=1 and L.IdLoan = i.IdLoan AND a.IdAccount=" + idAccount;
        subquery3 += " and (date BETWEEN '" + date_from + "' AND '" + date_to + "')";
        subquery3 += " ORDER BY date DESC";
        Cursor c = db.rawQuery(subquery3, null);
        if (c.moveToFirst()) {
            do {
                ReportEntry item = new ReportEntry();
                item.setAccount(c.getString(c.getColumnIndex("account_name")));
                long fine = c.getLong(c.getColumnIndex("amountextera"));
                // The listed amount is the installment plus its penalty: Amount 500 with
                // AmountExtera 50 is reported as 550, and 550 goes into totalDebt.
                item.setAmount(c.getLong(c.getColumnIndex("amount")) + fine);
                item.setCategory(c.getString(c.getColumnIndex("category_name")));
                // Only a positive penalty adds a comment, built from a fixed Persian label, the
                // penalty and the base currency from AppSettings.
                if (fine > 0)
                    item.setComments("جریمه: " + String.valueOf(fine) + " " + AppSettings.getInstance().getBaseCurrency());
                item.setDate(c.getString(c.getColumnIndex("date")));
                item.setType(5);
                totalDebt += item.getAmount();
                if (item.getType() == operation || operation == -1)
                    items.add(item);
            } while (c.moveToNext());
        }

        c.close();


        String subquery4 = "SELECT afrom.name as category_name, ato.name as account_name,i.DateStore as date,(i.Amount+i.Wage) as amount FROM TransferAccount i,Accounts afrom,Accounts ato ";
        // Transfers out of this account; the amount includes the Wage fee, and type 6 rows sum
        // into transferFromTotal.
        subquery4 += " WHERE i.FromAccount= afrom.IdAccount AND i.ToAccount=ato.IdAccount AND  ( i.FromAccount=" + idAccount + ")";
        subquery4 += " and (date BETWEEN '" + date_from + "' AND '" + date_to + "')";
        subquery4 += " ORDER BY date DESC";
        c = db.rawQuery(subquery4, null);
        if (c.moveToFirst()) {
            do {
                ReportEntry item = new ReportEntry();
                item.setAccount(c.getString(c.getColumnIndex("account_name")));
                item.setAmount(c.getLong(c.getColumnIndex("amount")));
                item.setCategory(c.getString(c.getColumnIndex("category_name")));
                item.setDate(c.getString(c.getColumnIndex("date")));
                item.setType(6);
                transferFromTotal += item.getAmount();
                if (item.getType() == operation || operation == -1)
                    items.add(item);
            } while (c.moveToNext());
        }
        c.close();

        String subquery5 = "SELECT afrom.name as category_name, ato.name as account_name,i.DateStore as date,(i.Amount+i.Wage) as amount FROM TransferAccount i,Accounts afrom,Accounts ato ";
        // Transfers into this account: the same select with ToAccount in place of FromAccount,
        // typed 7 and summed into transferToTotal. A transfer with this account on both ends
        // appears in both lists.
        subquery5 += " WHERE i.FromAccount= afrom.IdAccount AND i.ToAccount=ato.IdAccount AND  ( i.ToAccount=" + idAccount + ")";
        subquery5 += " and (date BETWEEN '" + date_from + "' AND '" + date_to + "')";
        subquery5 += " ORDER BY date DESC";
        c = db.rawQuery(subquery5, null);
        if (c.moveToFirst()) {
            do {
                ReportEntry item = new ReportEntry();
                item.setAccount(c.getString(c.getColumnIndex("account_name")));
                item.setAmount(c.getLong(c.getColumnIndex("amount")));
                item.setCategory(c.getString(c.getColumnIndex("category_name")));
                item.setDate(c.getString(c.getColumnIndex("date")));
                item.setType(7);
                transferToTotal += item.getAmount();
                if (item.getType() == operation || operation == -1)
                    items.add(item);
            } while (c.moveToNext());
        }
        c.close();
        // Issued checks with Status 1 whose payee idva is this account count as money coming in:
        // they take type 7 like incoming transfers and add to transferToTotal. category_name is
        // the drawing account and account_name the payee account.
        String subquery6 = "SELECT afrom.name as category_name,ato.name as account_name, i.DateStore as date,(i.Amount) as amount FROM CzechOut i,Accounts afrom ,Accounts ato WHERE i.IdAccount =  afrom.IdAccount and i.Status =1  and ato.IdAccount=i.idva";
        subquery6 += " AND  ( i.idva=" + idAccount + ")";
        subquery6 += " and (date BETWEEN '" + date_from + "' AND '" + date_to + "')";
        subquery6 += " ORDER BY date DESC";
        c = db.rawQuery(subquery6, null);
        // One fixed Persian comment string is shared by every row of this block.
        String comment = "از طریق چک";
        if (c.moveToFirst()) {
            do {
                ReportEntry item = new ReportEntry();
                item.setAccount(c.getString(c.getColumnIndex("account_name")));
                item.setAmount(c.getLong(c.getColumnIndex("amount")));
                item.setComments(comment);
                item.setCategory(c.getString(c.getColumnIndex("category_name")));
                item.setDate(c.getString(c.getColumnIndex("date")));
                item.setType(7);
                item.setComments(comment);
                transferToTotal += item.getAmount();
                if (item.getType() == operation || operation == -1)
                    items.add(item);
            } while (c.moveToNext());
        }
        c.close();



        // Received checks whose idva is this account and whose Status is 2 or 3 are listed as type
        // 8 and summed into checkInTotal, with the account name as category.
        String subquery4CheckGroup = "SELECT afrom.name as category_name, i.DateStore as date,(i.Amount) as amount FROM CzechIN i,Accounts afrom WHERE i.idva =  afrom.IdAccount and i.Status in(2,3)";
        subquery4CheckGroup += " AND  ( afrom.IdAccount=" + idAccount + ")";
        subquery4CheckGroup += " and (date BETWEEN '" + date_from + "' AND '" + date_to + "')";
        subquery4CheckGroup += " ORDER BY date DESC";
        Cursor cCheckIn = db.rawQuery(subquery4CheckGroup, null);
        if (cCheckIn.moveToFirst()) {
            do {
                ReportEntry item = new ReportEntry();
                item.setAmount(cCheckIn.getLong(cCheckIn.getColumnIndex("amount")));
                item.setCategory(cCheckIn.getString(cCheckIn.getColumnIndex("category_name")));
                item.setDate(cCheckIn.getString(cCheckIn.getColumnIndex("date")));
                item.setType(8);
                checkInTotal += item.getAmount();
                if (item.getType() == operation || operation == -1) {
                    items.add(item);
                }
            } while (cCheckIn.moveToNext());
        }
        cCheckIn.close();

        // Issued checks drawn on this account with Status 1 or 2 become type 9. Status 1 uses the
        // check amount with one fixed comment; Status 2 uses the BackCheckWage fee instead, with
        // another. A 2000 check with fee 30 adds 2000 to checkOutTotal at status 1 and 30 at
        // status 2.
        String subquery4CheckOut = "SELECT afrom.name as category_name, i.DateStore as date,(i.Amount) as amount,i.Status,i.BackCheckWage FROM CzechOut i,Accounts afrom WHERE i.IdAccount =  afrom.IdAccount and i.Status in (1,2)";
        subquery4CheckOut += " AND  ( afrom.IdAccount=" + idAccount + ")";
        subquery4CheckOut += " and (date BETWEEN '" + date_from + "' AND '" + date_to + "')";
        subquery4CheckOut += " ORDER BY date DESC";
        Cursor cCheckOut = db.rawQuery(subquery4CheckOut, null);
        if (cCheckOut.moveToFirst()) {
            do {
                ReportEntry item = new ReportEntry();
                int status = cCheckOut.getInt(cCheckOut.getColumnIndex("Status"));
                if (status == 1) {
                    item.setAmount(cCheckOut.getLong(cCheckOut.getColumnIndex("amount")));
                    item.setComments("از طریق چک");
                } else {
                    item.setAmount(cCheckOut.getLong(cCheckOut.getColumnIndex("BackCheckWage")));
                    item.setComments("کارمزد برگشت چک");
                }
                item.setCategory(cCheckOut.getString(cCheckOut.getColumnIndex("category_name")));
                item.setDate(cCheckOut.getString(cCheckOut.getColumnIndex("date")));
                item.setType(9);
                checkOutTotal += item.getAmount();
                if (item.getType() == operation || operation == -1) {
                    items.add(item);
                }
            } while (cCheckOut.moveToNext());
        }
        cCheckOut.close();

        // Issued checks with Status 4 whose idva is this account are also listed as type 9 with a
        // fixed comment, and their amounts add to checkOutTotal like the checks above.
        String subquery4Reminding = "SELECT afrom.name as category_name, i.DateStore as date,(i.Amount) as amount,i.Status,i.BackCheckWage FROM CzechOut i,Accounts afrom WHERE i.idva =  afrom.IdAccount and i.Status in (4)";
        subquery4Reminding += " AND  ( i.idva=" + idAccount + ")";
        subquery4Reminding += " and (date BETWEEN '" + date_from + "' AND '" + date_to + "')";
        subquery4Reminding += " ORDER BY date DESC";
        Cursor cReminding = db.rawQuery(subquery4Reminding, null);
        if (cReminding.moveToFirst()) {
            do {
                ReportEntry item = new ReportEntry();
                item.setAmount(cReminding.getLong(cReminding.getColumnIndex("amount")));
                item.setComments("چک نقد شده");
                item.setCategory(cReminding.getString(cReminding.getColumnIndex("category_name")));
                item.setDate(cReminding.getString(cReminding.getColumnIndex("date")));
                item.setType(9);
                checkOutTotal += item.getAmount();
                if (item.getType() == operation || operation == -1) {
                    items.add(item);
                }
            } while (cReminding.moveToNext());
        }
        cReminding.close();

        db.close();

        // The newer totals go into fields named for other things: checkOutTotal into total
        // remaining, checkInTotal into total transfer, transferFromTotal into total profit and
        // transferToTotal into balance. Readers of the summary have to use this same mapping.
        result.setTotalRemaining(checkOutTotal);
        result.setTotalTransfer(checkInTotal);
        result.setTotalProfit(transferFromTotal);
        result.setBalance(transferToTotal);

        // As in loadAccountReport, expenses go to total income and incomes to total expense.
        result.setTotalIncome(totalExpense);
        result.setTotalExpense(totalIncome);
        result.setItems(items);
        result.setTotalDiscount(totalPersonPayments);
        result.setTotalInstallment(totalPersonReceipts);
        result.setTotalDebt(totalDebt);

        return result;

    }

    /**
     * Removes the SMS links for one transaction of one type; both the transaction id and the type
     * must match, so the same transaction id stored with another type is kept.
     */
    public void deleteSmsRecord(int transactionId, int type) {
        SQLiteDatabase db = this.getWritableDatabase();

        String whereClause = "TransActionId=? and TypeSms=?";
        db.delete("SmsReader", whereClause, new String[]{String.valueOf(transactionId), String.valueOf(type)});
        db.close();
    }

    /**
     * Records that an SMS, by IdSms, became a transaction of a given type. SmsReader has no key,
     * so calling this twice stores two identical rows; hasSmsRecord only asks whether any row
     * exists.
     */
    public void insertSmsRecord(int smsId, int type, int transactionId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("IdSms", smsId);
        values.put("TypeSms", type);
        values.put("TransActionId", transactionId);
        db.insert("SmsReader", null, values);
        db.close();
    }

    /**
     * Adds a person group. A web id of 0 is taken to mean none, so IdGroupPersonWeb is left NULL
     * in that case.
     */
    public void insertGroupPerson(CategoryName item) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", item.getName());
        if (item.getWebId() != 0)
            values.put("IdGroupPersonWeb", item.getWebId());

        db.insert("GroupPerson", null, values);
        db.close();

    }

    /**
     * Inserts a person and then one AccountPerson row per transaction. The Person insert must run
     * first because the id it returns becomes the IdPerson of every child row.
     */
    public void insertPersonDetail(PersonLedger person) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        Person info = person.getPerson();
        values.put("name", info.getName());
        values.put("Phone", info.getPhone());
        // Person fields map the way loadPerson reads them: address is Mobile, note is Comments,
        // email is Email, rank is IdGroupPerson, type is Status, balance is Amount.
        values.put("Mobile", info.getAddress());
        values.put("Comments", info.getNote());
        values.put("IdGroupPerson", info.getRank());
        values.put("Email", info.getEmail());
        values.put("Status", info.getType());
        values.put("Amount", info.getBalance());

        long id = db.insert("Person", null, values);
        ArrayList<PersonTransaction> transactions = person.getTransactions();
        // Loops by index over the caller's list; an empty list inserts only the Person row.
        for (int i = 0; i < transactions.size(); i++) {
            PersonTransaction transaction = transactions.get(i);

            values = new ContentValues();
            values.put("IdPerson", id);
            values.put("Amount", transaction.getAmount());
            // PersonTransaction fields map onto AccountPerson columns: comment is ShebaNumber,
            // account is AccountNumber and title is CartNumber. The loaders read them back the
            // same way and set kind to the person id.
            values.put("ShebaNumber", transaction.getComment());
            values.put("AccountNumber", transaction.getAccount());
            values.put("CartNumber", transaction.getTitle());
            db.insert("AccountPerson", null, values);
        }

        db.close();

    }

    /**
     * Adds an account. Bank getters fill columns with unrelated names: phone goes to Comments,
     * accountNumber to DateStore, logo to ShebaNumber, branch to AccountNumber, address to
     * CartNumber, rank to IdTypeBank and type to IdAccountType. updateAccount, loadAccount,
     * loadAccounts, searchAccounts and findAccountByNumber use the same mapping.
     */
    public void insertAccount(Bank item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", item.getName());
        values.put("IdAccountType", item.getType());
        values.put("Comments", item.getPhone());
        // Amount is the stored balance of the account; sumAccountBalances adds this column over
        // all accounts.
        values.put("Amount", item.getBalance());
        values.put("DateStore", item.getAccountNumber());
        values.put("ShebaNumber", item.getLogo());
        values.put("AccountNumber", item.getBranch());
        values.put("CartNumber", item.getAddress());
        values.put("IdTypeBank", item.getRank());
        db.insert("Accounts", null, values);
        db.close();
    }

    /**
     * Adds a bank type with its name and picture string; clearBankTypes empties this table.
     */
    public void insertBankType(BankItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", item.getName());
        values.put("Pic", item.getIcon());
        db.insert("BankType", null, values);
        db.close();
    }

    /**
     * Adds a category: parentId is stored as TypeCategory, the column loadCategories and
     * loadCategoriesByType filter on, and titleKey as IconCategory.
     */
    public void insertCategory(Category item) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", item.getName());
        values.put("TypeCategory", item.getParentId());
        values.put("IconCategory", item.getTitleKey());
        db.insert("Category", null, values);
        db.close();

    }

    /**
     * Stores a received check with the same Transaction mapping the readers use. idva, decription
     * and DateReceipt are not written here; updateCheckIn sets them. Nothing is returned, so the
     * new IdCheck is not available to the caller.
     */
    public void insertCheckIn(Transaction item) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("DateExport", item.getTag());
        values.put("DateStore", item.getAmountText());
        values.put("DateReminder", item.getHeading());
        values.put("IdTypeBank", item.getTypeId());
        values.put("IdPerson", item.getBankId());
        values.put("Amount", item.getDate());
        values.put("Status", item.getCategoryId());
        values.put("BranchCheck", item.getNote());
        values.put("CheckNumber", item.getDescription());
        values.put("Comments", item.getDateText());

        db.insert("CzechIN", null, values);
        db.close();

    }

    /**
     * Overwrites every stored field of an issued check, including BackCheckWage, which
     * insertCheckOut leaves unset, and returns the number of rows changed: 1 when IdCheck exists,
     * 0 otherwise.
     */
    public int updateCheckOut(CheckItem item) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Status", item.getStatus());
        values.put("DateExport", item.getIssueDate());
        values.put("CheckNumber", item.getSerial());
        values.put("DateReceipt", item.getStatusDate());
        values.put("idva", item.getPayeeId());
        values.put("DateReminder", item.getReminderDate());
        values.put("DateStore", item.getDueDate());
        values.put("Amount", item.getAmount());
        values.put("Comments", item.getNote());
        values.put("decription", item.getDescription());
        values.put("IdAccount", item.getAccountId());
        values.put("TypeCategory", item.getPayeeType());
        values.put("BackCheckWage", item.getReturnFee());
        // updating row
        long result = db.update("CzechOut", values, "IdCheck=?",
                new String[]{String.valueOf(item.getId())});

        return (int) result;
    }

    /**
     * Rewrites one reminder by IdReminder and returns 1 when it existed, 0 otherwise.
     */
    public int updateReminder(ReminderItem item) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("Title", item.getTitle());
        values.put("Comments", item.getNotes());
        values.put("DateStore", item.getDate());
        values.put("HOUR", item.getHour());
        values.put("Minute", item.getMinute());
        values.put("IdPerson", item.getPersonId());
        values.put("DateExport", item.getRegisterDate());

        // updating row
        int result = db.update("TBLReminder", values, "IdReminder=?",
                new String[]{String.valueOf(item.getId())});
        db.close();

        return result;

    }

    /**
     * Rewrites a loan's name, comments, CodeLoan, DateStore, account, category and amount with the
     * same field mapping as insertLoan; NumberInstallment, PercentWage and TypeWage keep their
     * stored values. Returns the number of rows changed.
     */
    public int updateLoan(TransactionRecord item) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("name", item.getTitle());
        values.put("Comments", item.getComments());
        values.put("CodeLoan", item.getDate());
        values.put("DateStore", item.getCategory());
        values.put("IdAccount", item.getType());
        values.put("IdCategory", item.getStatus());
        values.put("Amount", item.getAmount());

        int result = db.update("Loan", values, "IdLoan=?",
                new String[]{String.valueOf(item.getId())});
        db.close();

        return result;

    }

    /**
     * Rewrites a transfer by TransferId with the insertTransfer mapping and returns the number of
     * rows changed.
     */
    public int updateTransfer(Account item) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("FromAccount", item.getFromAccount());
        values.put("ToAccount", item.getToAccount());
        values.put("DateStore", item.getDate());
        values.put("Wage", item.getWage());
        values.put("Comments", item.getNote());
        values.put("Amount", item.getAmount());

        int result = db.update("TransferAccount", values, "TransferId=?",
                new String[]{String.valueOf(item.getId())});
        db.close();

        return result;

    }

    /**
     * Returns the sum of income amounts in the inclusive text date range. An aggregate without
     * GROUP BY yields exactly one row, so moveToNext, which moves a fresh cursor onto that row,
     * succeeds even when no income matches; SQL sum over no rows is NULL.
     */
    public Long sumIncomeInRange(String date_from, String date_to) {
        String query = "SELECT sum(Amount) as TotalAmount From Income WHERE DateStore >= '" + date_from + "' AND DateStore <= '" + date_to + "'";
        Long result = (long) 0;
        SQLiteDatabase db = this.getReadableDatabase();


        Cursor c = db.rawQuery(query, null);

        if (c.moveToNext()) {
            result += c.getLong(c.getColumnIndex("TotalAmount"));
        }


        return result;

    }

    /**
     * Finds persons whose name, mobile or comments contain name, bound three times as one %name%
     * pattern. idCategory 2 keeps positive balances, 3 negative and 4 zero; any other value
     * applies no balance filter. Each match runs its own AccountPerson query, so n persons cost
     * n+1 queries.
     */
    public ArrayList<PersonLedger> searchPersons(int idCategory, String name) {

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PersonLedger> result = new ArrayList<>();
        String query = "SELECT * FROM Person WHERE (name LIKE ? or Mobile LIKE ? or Comments LIKE ?)";
        String pattern = "%" + name + "%";

        // The balance conditions are appended with and because the query already has a WHERE; at
        // most one of these three branches can apply.
        if (idCategory == 2)
            query += " and  Amount >0";
        if (idCategory == 3)
            query += " and  Amount <0";
        if (idCategory == 4)
            query += " and  Amount =0";

        Cursor c = db.rawQuery(query, new String[]{pattern, pattern, pattern});

        if (c.moveToFirst()) {

            do {
                PersonLedger item = new PersonLedger();
                Person info = new Person();
                info.setName(c.getString(c.getColumnIndex("name")));
                info.setBalance(c.getLong(c.getColumnIndex("Amount")));
                info.setNote(c.getString(c.getColumnIndex("Comments")));
                info.setEmail(c.getString(c.getColumnIndex("Email")));
                info.setPhone(c.getString(c.getColumnIndex("Phone")));
                info.setRank(c.getInt(c.getColumnIndex("IdGroupPerson")));
                info.setAddress(c.getString(c.getColumnIndex("Mobile")));
                info.setId(c.getInt(c.getColumnIndex("IdPerson")));
                info.setType(c.getInt(c.getColumnIndex("Status")));
                item.setPerson(info);

                String query2 = "SELECT * FROM AccountPerson WHERE IdPerson =" + String.valueOf(info.getId());
                Cursor c2 = db.rawQuery(query2, null);
                ArrayList<PersonTransaction> transactions = new ArrayList<>();
                if (c2.moveToFirst()) {

                    do {

                        PersonTransaction transaction = new PersonTransaction();
                        transaction.setAccount(c2.getString(c2.getColumnIndex("AccountNumber")));
                        transaction.setTitle(c2.getString(c2.getColumnIndex("CartNumber")));
                        transaction.setComment(c2.getString(c2.getColumnIndex("ShebaNumber")));
                        // kind carries the owning person's id on each child row.
                        transaction.setKind(info.getId());
                        transaction.setId(c2.getInt(c2.getColumnIndex("IdAccountPerson")));
                        transaction.setAmount(c2.getLong(c2.getColumnIndex("Amount")));


                        transactions.add(transaction);
                    } while (c2.moveToNext());
                }

                c2.close();
                item.setTransactions(transactions);
                result.add(item);
            } while (c.moveToNext());
        }

        c.close();
        db.close();


        return result;
    }

    /**
     * Groups incomes by DateStore exactly as loadExpenseGroupsByDate groups expenses, but returns
     * DayGroup objects whose date is the grouping date and whose total is that day's sum.
     * idCategory -1 turns off the category filter.
     */
    public ArrayList<DayGroup> loadIncomeGroupsByDate(int idCategory, String date_from, String date_to) {

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<DayGroup> result = new ArrayList<>();

        String query;
        if (idCategory == -1) {
            query = "SELECT *,sum(Amount) as TotalAmount FROM Income" +
                    " WHERE DateStore >= '" + date_from + "' AND DateStore <= '" + date_to + "' GROUP BY DateStore ORDER BY DateStore DESC";
        } else {
            query = "SELECT *,sum(Amount) as TotalAmount FROM Income" +
                    " WHERE (DateStore >= '" + date_from + "' AND DateStore <= '" + date_to + "') AND (IdCategory=" + String.valueOf(idCategory) + ") GROUP BY DateStore ORDER BY DateStore DESC";
        }
        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {

            do {
                DayGroup dayGroup = new DayGroup();
                dayGroup.setDate(c.getString(c.getColumnIndex("DateStore")));
                dayGroup.setTotal(c.getLong(c.getColumnIndex("TotalAmount")));

                String innerQuery;
                if (idCategory == -1) {
                    // The inner LIKE match repeats the category filter but not the range, as in
                    // the expense version.
                    innerQuery = "SELECT * FROM Income WHERE DateStore LIKE '%" + dayGroup.getDate() + "%'";
                } else {
                    innerQuery = "SELECT * FROM Income WHERE (DateStore LIKE '%" + dayGroup.getDate() + "%') and (IdCategory=" + String.valueOf(idCategory) + ")";
                }

                Cursor c2 = db.rawQuery(innerQuery, null);
                ArrayList<Income> incomes = new ArrayList<>();
                if (c2.moveToFirst()) {

                    do {
                        Income item = new Income();
                        item.setDate(c2.getString(c2.getColumnIndex("DateStore")));
                        item.setAmount(c2.getLong(c2.getColumnIndex("Amount")));
                        item.setComments(c2.getString(c2.getColumnIndex("Comments")));
                        item.setAccountId(c2.getInt(c2.getColumnIndex("IdAccount")));
                        item.setCategoryId(c2.getInt(c2.getColumnIndex("IdCategory")));
                        item.setId(c2.getInt(c2.getColumnIndex("IdIncome")));
                        incomes.add(item);
                    } while (c2.moveToNext());
                }

                c2.close();

                dayGroup.setItems(incomes);
                result.add(dayGroup);
            } while (c.moveToNext());
        }

        c.close();
        db.close();

        return result;
    }

    /**
     * Builds one person's statement from four queries appended in this order: the person's own
     * entries, checks received from the person, received checks later spent to the person, and
     * checks issued to the person. An empty startDate turns off every date filter; otherwise
     * DateStore must lie in the inclusive text range. Check rows use negative category ids as
     * markers: -1 for received checks, -2 for issued ones and -3 for issued checks with status 2
     * or 3. Only the first block is sorted by date.
     */
    public ArrayList<Transaction2> loadPersonExpenses(String startDate, String endDate, int categoryId, int idPerson) {

        ArrayList<Transaction2> result = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // categoryId filters only this first query; the check rows below ignore it.
        String query = "SELECT * FROM IncomeExpensePerson WHERE IdPerson =" + String.valueOf(idPerson);

        if (startDate.length() > 0)
            query += " and (DateStore >= '" + startDate + "' and DateStore <= '" + endDate + "' )";

        if (categoryId != -1)
            query += " and IdCategory =" + String.valueOf(categoryId);

        query += " order by DateStore desc";

        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {

            do {
                Transaction2 item = new Transaction2();
                item.setAccountId(c.getInt(c.getColumnIndex("IdAccount")));
                item.setNote(c.getString(c.getColumnIndex("Comments")));
                item.setId(c.getInt(c.getColumnIndex("IdIncomeExpensePerson")));
                // personId comes from the argument, which equals the row's IdPerson because of the
                // WHERE clause.
                item.setPersonId(idPerson);
                item.setCategoryId(c.getInt(c.getColumnIndex("IdCategory")));
                item.setDate(c.getString(c.getColumnIndex("DateStore")));
                item.setAmount(c.getLong(c.getColumnIndex("Amount")));
                result.add(item);
            } while (c.moveToNext());
        }

        c.close();


        // Received checks are matched on IdPerson and inner-joined to Person, so a check whose
        // person row is gone is skipped.
        String receivedQuery = "Select i.* FROM CzechIN i, Person toperson WHERE i.IdPerson= toperson.IdPerson and  i.IdPerson=" + String.valueOf(idPerson);

        if (startDate.length() > 0)
            receivedQuery += " and (i.DateStore >= '" + startDate + "' and i.DateStore <= '" + endDate + "' )";

        Cursor receivedChecks = db.rawQuery(receivedQuery, null);

        if (receivedChecks.moveToFirst()) {

            do {
                Transaction2 item = new Transaction2();
                // accountId is filled from idva, the column updateCheckIn writes from getKind.
                item.setAccountId(receivedChecks.getInt(receivedChecks.getColumnIndex("idva")));
                int status = receivedChecks.getInt(receivedChecks.getColumnIndex("Status"));

                String decription = receivedChecks.getString(receivedChecks.getColumnIndex("decription"));
                if (decription == null)
                    decription = "";
                // Status picks the note's prefix: status 0 shows DateExport, statuses 1 to 5 show
                // DateReceipt, each with its own fixed Persian label before the description. A
                // status outside 0 to 5 leaves the note unset. Received-check amounts stay
                // positive whatever the status.
                switch (status) {
                    case 0:
                        decription = "(ثبت شده در تاریخ" + receivedChecks.getString(receivedChecks.getColumnIndex("DateExport")) + ")" + decription;
                        item.setNote(decription);
                        break;
                    case 1:
                        decription = "(خوابانده شده در تاریخ" + receivedChecks.getString(receivedChecks.getColumnIndex("DateReceipt")) + ")" + decription;
                        item.setNote(decription);
                        break;
                    case 2:
                        decription = "(پاس شده در تاریخ" + receivedChecks.getString(receivedChecks.getColumnIndex("DateReceipt")) + ")" + decription;
                        item.setNote(decription);
                        break;
                    case 3:
                        decription = "(نقد شده در تاریخ" + receivedChecks.getString(receivedChecks.getColumnIndex("DateReceipt")) + ")" + decription;
                        item.setNote(decription);
                        break;
                    case 4:
                        decription = "(خرج شده در تاریخ" + receivedChecks.getString(receivedChecks.getColumnIndex("DateReceipt")) + ")" + decription;
                        item.setNote(decription);
                        break;
                    case 5:
                        decription = "(برگشت شده در تاریخ" + receivedChecks.getString(receivedChecks.getColumnIndex("DateReceipt")) + ")" + decription;
                        item.setNote(decription);
                        break;
                }

                item.setId(receivedChecks.getInt(receivedChecks.getColumnIndex("IdCheck")));
                item.setPersonId(idPerson);
                item.setCategoryId(-1);
                item.setDate(receivedChecks.getString(receivedChecks.getColumnIndex("DateStore")));
                item.setAmount(receivedChecks.getLong(receivedChecks.getColumnIndex("Amount")));
                result.add(item);
            } while (receivedChecks.moveToNext());
        }

        receivedChecks.close();

        // Received checks whose idva is this person and whose Status is 4 are listed again from
        // the person's side, joined to Person on idva.
        String spentQuery = "Select i.* FROM CzechIN i, Person toperson WHERE i.idva= toperson.IdPerson and  i.idva=" + String.valueOf(idPerson) + " and i.Status=4";

        if (startDate.length() > 0)
            spentQuery += " and (i.DateStore >= '" + startDate + "' and i.DateStore <= '" + endDate + "' )";

        Cursor spentChecks = db.rawQuery(spentQuery, null);

        if (spentChecks.moveToFirst()) {

            do {
                Transaction2 item = new Transaction2();
                item.setAccountId(spentChecks.getInt(spentChecks.getColumnIndex("idva")));
                String decription = spentChecks.getString(spentChecks.getColumnIndex("decription"));
                if (decription == null)
                    decription = "";
                decription = "(خرج چک وارده در تاریخ" + spentChecks.getString(spentChecks.getColumnIndex("DateReceipt")) + ")" + decription;
                item.setNote(decription);
                item.setId(spentChecks.getInt(spentChecks.getColumnIndex("IdCheck")));
                item.setPersonId(idPerson);
                item.setCategoryId(-1);
                item.setDate(spentChecks.getString(spentChecks.getColumnIndex("DateStore")));
                // The amount is negated for this side of the check: a 300 check is listed as -300.
                item.setAmount(spentChecks.getLong(spentChecks.getColumnIndex("Amount")) * -1);
                result.add(item);
            } while (spentChecks.moveToNext());
        }

        spentChecks.close();

        // Issued checks are limited to TypeCategory 0 in the inner select, so only checks paid to
        // a person are matched on idva.
        String issuedQuery = "Select i.* FROM ( select * from CzechOut where TypeCategory=0 ) i, Person toperson WHERE i.idva= toperson.IdPerson and i.idva=" + String.valueOf(idPerson);

        if (startDate.length() > 0)
            issuedQuery += " and (i.DateStore >= '" + startDate + "' and i.DateStore <= '" + endDate + "' )";

        Cursor issuedChecks = db.rawQuery(issuedQuery, null);

        if (issuedChecks.moveToFirst()) {

            do {
                Transaction2 item = new Transaction2();
                item.setId(issuedChecks.getInt(issuedChecks.getColumnIndex("IdCheck")));
                int status = issuedChecks.getInt(issuedChecks.getColumnIndex("Status"));
                String decription = issuedChecks.getString(issuedChecks.getColumnIndex("decription"));
                if (decription == null)
                    decription = "";
                String prefix = "";
                // -2 is the default marker for issued checks; statuses 2 and 3 switch it to -3
                // below.
                item.setCategoryId(-2);

                // Status decides both sign and date: statuses 0, 1 and 4 list the amount as
                // negative, 2 and 3 as positive. Status 0 shows DateStore in the note, the others
                // DateReceipt. A status outside 0 to 4 leaves the prefix empty and the amount at
                // the Transaction2 default.
                switch (status) {
                    case 0:
                        prefix = "(صادر شده در تاریخ" + issuedChecks.getString(issuedChecks.getColumnIndex("DateStore")) + ")";
                        item.setAmount(issuedChecks.getLong(issuedChecks.getColumnIndex("Amount")) * -1);
                        break;
                    case 1:
                        prefix = "(پاس شده در تاریخ" + issuedChecks.getString(issuedChecks.getColumnIndex("DateReceipt")) + ")";
                        item.setAmount(issuedChecks.getLong(issuedChecks.getColumnIndex("Amount")) * -1);
                        break;
                    case 2:
                        item.setCategoryId(-3);
                        prefix = "(برگشت خورده در تاریخ" + issuedChecks.getString(issuedChecks.getColumnIndex("DateReceipt")) + ")";
                        item.setAmount(issuedChecks.getLong(issuedChecks.getColumnIndex("Amount")));
                        break;
                    case 3:
                        item.setCategoryId(-3);
                        prefix = "(برگشت از مشتری در تاریخ" + issuedChecks.getString(issuedChecks.getColumnIndex("DateReceipt")) + ")";
                        item.setAmount(issuedChecks.getLong(issuedChecks.getColumnIndex("Amount")));
                        break;
                    case 4:
                        prefix = "(نقد شده در تاریخ" + issuedChecks.getString(issuedChecks.getColumnIndex("DateReceipt")) + ")";
                        item.setAmount(issuedChecks.getLong(issuedChecks.getColumnIndex("Amount")) * -1);
                        break;
                }

                item.setNote(prefix + decription);
                // For issued checks accountId is the account the check is drawn on, not the payee.
                item.setAccountId(issuedChecks.getInt(issuedChecks.getColumnIndex("IdAccount")));

                item.setPersonId(idPerson);

                item.setDate(issuedChecks.getString(issuedChecks.getColumnIndex("DateStore")));

                result.add(item);
            } while (issuedChecks.moveToNext());
        }

        issuedChecks.close();


        db.close();

        return result;
    }

    /**
     * Loads one reminder by id and returns null when none matches.
     */
    public ReminderItem loadReminder(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        ReminderItem result = new ReminderItem();

        String query = " SELECT * FROM TBLReminder WHERE IdReminder=" + String.valueOf(id);

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            result.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
            result.setPersonId(cursor.getInt(cursor.getColumnIndex("IdPerson")));
            result.setHour(cursor.getInt(cursor.getColumnIndex("HOUR")));
            result.setMinute(cursor.getInt(cursor.getColumnIndex("Minute")));
            result.setNotes(cursor.getString(cursor.getColumnIndex("Comments")));
            result.setDate(cursor.getString(cursor.getColumnIndex("DateStore")));
            result.setId(cursor.getInt(cursor.getColumnIndex("IdReminder")));
            result.setRegisterDate(cursor.getString(cursor.getColumnIndex("DateExport")));

        } else {
            result = null;
        }

        cursor.close();
        db.close();

        return result;
    }

    /**
     * Picks the query from two optional filters: both -1 loads every installment, idLoan alone
     * limits to one loan, status alone limits to one status, and both together combine with AND.
     * total is every row's amount plus the penalties of paid rows, and count is the number of paid
     * rows. For installments of 100 and 100 where one is paid with penalty 10, total is 210 and
     * count 1.
     */
    public InstallmentSet loadInstallmentsByLoanAndStatus(int idLoan, int status) {
        InstallmentSet result = new InstallmentSet();
        long amount = 0;
        int paidCount = 0;
        ArrayList<Installment> installmentsList = new ArrayList<>();
        String selectQuery = "SELECT * FROM Installment";
        if (idLoan != -1) {
            selectQuery = "SELECT * FROM Installment WHERE IdLoan=" + String.valueOf(idLoan);
            if (status != -1)
                selectQuery += " AND Status=" + status;

        } else {
            if (status != -1)
                selectQuery = "SELECT * FROM Installment where Status=" + status;
        }

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {

            do {
                Installment installment = new Installment();
                installment.setId(c.getInt(c.getColumnIndex("IdInstallment")));
                installment.setLoanId(c.getInt(c.getColumnIndex("IdLoan")));
                installment.setAmount(c.getLong(c.getColumnIndex("Amount")));
                installment.setDescription(c.getString(c.getColumnIndex("DateReminder")));
                installment.setPaymentDate(c.getString(c.getColumnIndex("DateExport")));
                installment.setDate(c.getString(c.getColumnIndex("DateInstallment")));
                installment.setTitle(c.getString(c.getColumnIndex("name")));
                installment.setStatus(c.getInt(c.getColumnIndex("Status")));
                installment.setAccountId(c.getInt(c.getColumnIndex("IdAccount")));
                installment.setNote(c.getString(c.getColumnIndex("decription")));
                // AmountExtera holds the penalty written by updateInstallment; rows created by
                // insertInstallment keep the schema default 0.
                installment.setPenalty(c.getInt(c.getColumnIndex("AmountExtera")));
                installmentsList.add(installment);
                amount += installment.getAmount();
                // Penalties count only for paid rows, while every row's Amount counts toward
                // total.
                if (installment.getStatus() == 1) {
                    paidCount += 1;
                    amount += installment.getPenalty();
                }
            } while (c.moveToNext());
        }

        result.setInstallments(installmentsList);
        result.setTotal(amount);
        result.setCount(paidCount);
        c.close();
        db.close();


        return result;
    }

    /**
     * Deletes every row of thirteen tables by passing a null where clause. GroupPerson, BankType,
     * SmsReader, TransferAccount and TBLReminder keep their rows. Deleting rows does not reset
     * AUTOINCREMENT counters, so new ids continue after the old ones.
     */
    public void clearTransactionTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        String clause = null;
        String[] args = null;

        db.delete("Expense", clause, args);
        db.delete("Currency", clause, args);
        db.delete("Person", clause, args);
        db.delete("AccountPerson", clause, args);
        db.delete("Income", clause, args);
        db.delete("Accounts", clause, args);
        db.delete("AccountType", clause, args);
        db.delete("Category", clause, args);
        db.delete("CzechOut", clause, args);
        db.delete("CzechIN", clause, args);
        db.delete("Loan", clause, args);
        db.delete("Installment", clause, args);
        db.delete("IncomeExpensePerson", clause, args);

    }

    /**
     * Adds a currency name; loadCurrencies returns the names in table order.
     */
    public void insertCurrency(String title) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", title);

        db.insert("Currency", null, values);
        db.close();

    }

    /**
     * Renames a group by IdGroupPerson. A web id of 0 is left out of the update, so the stored web
     * id is kept rather than cleared.
     */
    public void updateGroupPerson(CategoryName item) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", item.getName());
        values.put("name", item.getName());
        if (item.getWebId() != 0)
            values.put("IdGroupPersonWeb", item.getWebId());

        db.update("GroupPerson", values, "IdGroupPerson=?",
                new String[]{String.valueOf(item.getId())});
        db.close();


    }

    /**
     * Rewrites an installment by IdInstallment, including the penalty and note columns that
     * insertInstallment leaves unset. Setting Status to 1 here is what makes the installment count
     * as paid in the reports and in loadInstallmentsByLoanAndStatus.
     */
    public void updateInstallment(Installment item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("IdAccount", item.getAccountId());
        values.put("Amount", item.getAmount());
        values.put("DateReminder", item.getDescription());
        values.put("DateExport", item.getPaymentDate());
        values.put("DateInstallment", item.getDate());
        values.put("Status", item.getStatus());
        values.put("IdLoan", item.getLoanId());
        values.put("AmountExtera", item.getPenalty());
        values.put("decription", item.getNote());


        db.update("Installment", values, "IdInstallment=?",
                new String[]{String.valueOf(item.getId())});
        db.close();
    }

    /**
     * Saves a person and replaces all of its AccountPerson rows: existing rows are deleted first,
     * then the Person row is updated, then one row is inserted per transaction. Each save gives
     * the child rows new IdAccountPerson values, and an empty transaction list leaves the person
     * with none.
     */
    public void updatePersonDetail(PersonLedger person) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        Person info = person.getPerson();
        values.put("name", info.getName());
        values.put("Phone", info.getPhone());
        values.put("Mobile", info.getAddress());
        values.put("Comments", info.getNote());
        values.put("Email", info.getEmail());
        values.put("IdGroupPerson", info.getRank());
        values.put("Status", info.getType());
        values.put("Amount", info.getBalance());

        int id = info.getId();

        // The delete comes before the inserts so the new rows do not stack on top of the old ones.
        db.delete("AccountPerson", "IdPerson=?",
                new String[]{String.valueOf(id)});
        db.update("Person", values, "IdPerson=?",
                new String[]{String.valueOf(id)});
        ArrayList<PersonTransaction> transactions = person.getTransactions();
        for (int i = 0; i < transactions.size(); i++) {
            PersonTransaction transaction = transactions.get(i);

            values = new ContentValues();
            values.put("IdPerson", id);
            values.put("Amount", transaction.getAmount());
            values.put("ShebaNumber", transaction.getComment());
            values.put("AccountNumber", transaction.getAccount());
            values.put("CartNumber", transaction.getTitle());
            db.insert("AccountPerson", null, values);
        }

        db.close();


    }

    /**
     * Rewrites an account by IdAccount with the same field-to-column mapping as insertAccount.
     */
    public void updateAccount(Bank item) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", item.getName());
        values.put("IdAccountType", item.getType());
        values.put("Comments", item.getPhone());
        values.put("Amount", item.getBalance());
        values.put("IdTypeBank", item.getRank());
        values.put("DateStore", item.getAccountNumber());
        values.put("CartNumber", item.getAddress());
        values.put("AccountNumber", item.getBranch());
        values.put("ShebaNumber", item.getLogo());

        db.update("Accounts", values, "IdAccount=?",
                new String[]{String.valueOf(item.getId())});

        db.close();

    }

    /**
     * Changes only a category's name and icon; TypeCategory is not written, so a category cannot
     * move to another type through this method.
     */
    public void updateCategory(Category category) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", category.getName());
        values.put("IconCategory", category.getTitleKey());

        db.update("Category", values, "IdCategory=?",
                new String[]{String.valueOf(category.getId())});

        db.close();
    }

    /**
     * Rewrites a received check, including idva from getKind, DateReceipt from getImage and
     * decription from getTitle, which insertCheckIn does not write.
     */
    public void updateCheckIn(Transaction item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("DateExport", item.getTag());
        values.put("DateStore", item.getAmountText());
        values.put("DateReminder", item.getHeading());
        values.put("IdTypeBank", item.getTypeId());
        values.put("IdPerson", item.getBankId());
        values.put("BranchCheck", item.getNote());
        values.put("Amount", item.getDate());
        values.put("idva", item.getKind());
        values.put("Status", item.getCategoryId());
        values.put("CheckNumber", item.getDescription());
        values.put("Comments", item.getDateText());
        values.put("DateReceipt", item.getImage());
        values.put("decription", item.getTitle());
        // updating row
        db.update("CzechIN", values, "IdCheck=?",
                new String[]{String.valueOf(item.getId())});

        db.close();
    }

    /**
     * Rewrites an expense by IdExpense; a missing id changes nothing.
     */
    public void updateExpense(Transaction2 record) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Amount", record.getAmount());
        values.put("Comments", record.getNote());
        values.put("DateStore", record.getDate());
        values.put("IdAccount", record.getAccountId());
        values.put("IdCategory", record.getCategoryId());
        db.update("Expense", values, "IdExpense=?",
                new String[]{String.valueOf(record.getId())});

        db.close();
    }

    /**
     * Rewrites an income by IdIncome; a missing id changes nothing.
     */
    public void updateIncome(Income income) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Amount", income.getAmount());
        values.put("Comments", income.getComments());
        values.put("DateStore", income.getDate());
        values.put("IdAccount", income.getAccountId());
        values.put("IdCategory", income.getCategoryId());
        db.update("Income", values, "IdIncome=?",
                new String[]{String.valueOf(income.getId())});

        db.close();
    }

    /**
     * Deletes one reminder and returns 1 when it existed, 0 otherwise.
     */
    public int deleteReminder(int idReminder) {
        int result;
        SQLiteDatabase db = this.getWritableDatabase();
        String condition = "IdReminder=?";
        result = db.delete("TBLReminder", condition, new String[]{String.valueOf(idReminder)});
        db.close();
        return result;
    }

    /**
     * Stores a person entry and returns its new id, or -1. The sign of Amount is its direction:
     * the grouped loaders treat positive amounts as incomes and negative ones as expenses, and the
     * reports type them 4 and 3.
     */
    public int insertIncomeExpensePerson(Transaction2 item) {
        int result;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("IdAccount", item.getAccountId());
        values.put("IdPerson", item.getPersonId());
        values.put("Amount", item.getAmount());
        values.put("Comments", item.getNote());
        values.put("DateStore", item.getDate());
        values.put("IdCategory", item.getCategoryId());

        result = (int) db.insert("IncomeExpensePerson", null, values);

        db.close();

        return result;
    }

    /**
     * Works like sumIncomeInRange for the Expense table, but returns a primitive long and closes
     * its cursor and handle before returning.
     */
    public long sumExpenseInRange( String date_from, String date_to) {
        long result = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT sum(Amount) as TotalAmount FROM Expense" +
                " WHERE DateStore >= '" + date_from + "' AND DateStore <= '" + date_to + "'";

        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {
            result += c.getLong(c.getColumnIndex("TotalAmount"));
        }

        c.close();

        db.close();
        return result;

    }

    /**
     * Groups positive person entries by date, newest first, with each day's sum; idCategory -1
     * turns off the category filter. Zero amounts fall into neither this method nor
     * loadPersonExpenseGroups.
     */
    public ArrayList<DayGroup> loadPersonIncomeGroups(int idCategory, String date_from, String date_to) {

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<DayGroup> result = new ArrayList<>();

        String query;
        if (idCategory == -1) {
            query = "SELECT *,sum(Amount) as TotalAmount FROM IncomeExpensePerson" +
                    " WHERE (DateStore >= '" + date_from + "' AND DateStore <= '" + date_to + "') AND Amount" +
                    " >0 " +
                    " GROUP BY DateStore ORDER BY DateStore DESC";
        } else {
            query = "SELECT *,sum(Amount) as TotalAmount FROM IncomeExpensePerson" +
                    " WHERE (DateStore >= '" + date_from + "' AND DateStore <= '" + date_to + "') AND (IdCategory=" + String.valueOf(idCategory) + ") AND (Amount" +
                    ">0 ) GROUP BY DateStore ORDER BY DateStore DESC";
        }
        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {

            do {
                DayGroup dayGroup = new DayGroup();
                dayGroup.setDate(c.getString(c.getColumnIndex("DateStore")));
                dayGroup.setTotal(c.getLong(c.getColumnIndex("TotalAmount")));

                String innerQuery;
                if (idCategory == -1) {
                    innerQuery = "SELECT * FROM IncomeExpensePerson WHERE (DateStore LIKE '%" + dayGroup.getDate() + "%') AND Amount" +
                            " >0 ";
                } else {
                    // The inner query keeps the Amount>0 condition so a group's items match its
                    // positive sum.
                    innerQuery = "SELECT * FROM IncomeExpensePerson WHERE (DateStore LIKE '%" + dayGroup.getDate() + "%') AND (Amount >0) and (IdCategory=" + String.valueOf(idCategory) + ")";
                }

                Cursor c2 = db.rawQuery(innerQuery, null);
                ArrayList<Income> incomes = new ArrayList<>();
                if (c2.moveToFirst()) {

                    do {
                        Income item = new Income();
                        item.setAccountId(c2.getInt(c2.getColumnIndex("IdAccount")));
                        item.setComments(c2.getString(c2.getColumnIndex("Comments")));
                        item.setId(c2.getInt(c2.getColumnIndex("IdIncomeExpensePerson")));
                        item.setCategoryId(c2.getInt(c2.getColumnIndex("IdCategory")));
                        item.setPersonId(c2.getInt(c2.getColumnIndex("IdPerson")));
                        item.setDate(c2.getString(c2.getColumnIndex("DateStore")));
                        item.setAmount(c2.getLong(c2.getColumnIndex("Amount")));
                        incomes.add(item);
                    } while (c2.moveToNext());
                }

                c2.close();

                dayGroup.setItems(incomes);
                result.add(dayGroup);
            } while (c.moveToNext());
        }

        c.close();
        db.close();

        return result;
    }

    /**
     * Finds bank types whose name contains searchText, passed as a bound LIKE pattern.
     */
    public ArrayList<BankItem> searchBankTypes(String searchText) {
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM BankType WHERE name LIKE ?";
        ArrayList<BankItem> result = new ArrayList<>();

        Cursor c = db.rawQuery(query, new String[]{"%" + searchText + "%"});

        if (c.moveToFirst()) {

            do {
                BankItem item = new BankItem();
                item.setId(c.getInt(c.getColumnIndex("IdTypeBank")));
                item.setName(c.getString(c.getColumnIndex("name")));
                item.setIcon(c.getString(c.getColumnIndex("Pic")));

                result.add(item);

            } while (c.moveToNext());
        }

        c.close();
        db.close();

        return result;
    }

    /**
     * Returns all currency names in an array sized by the row count, each row filling the next
     * slot in cursor order; an empty table gives a zero-length array.
     */
    public String[] loadCurrencies() {

        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM Currency";

        Cursor c = db.rawQuery(query, null);

        // getCount is read before iterating so the array has exactly one slot per row.
        String[] result = new String[c.getCount()];
        if (c.moveToNext()) {
            int i = 0;
            do {
                String item = c.getString(c.getColumnIndex("name"));

                result[i] = item;
                i++;
            } while (c.moveToNext());
        }


        return result;
    }

    /**
     * Groups negative person entries by date, newest first, like loadPersonIncomeGroups but with
     * Amount<0; each group's sum in id is therefore negative, e.g. entries -100 and -50 on one day
     * give -150.
     */
    public ArrayList<CategoryGroup2> loadPersonExpenseGroups(int idCategory, String date_from, String date_to) {

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<CategoryGroup2> result = new ArrayList<>();

        String query;
        if (idCategory == -1) {
            query = "SELECT *,sum(Amount) as TotalAmount FROM IncomeExpensePerson" +
                    " WHERE (DateStore >= '" + date_from + "' AND DateStore <= '" + date_to + "') AND (Amount" +
                    "<0 ) GROUP BY DateStore ORDER BY DateStore DESC";
        } else {
            query = "SELECT *,sum(Amount) as TotalAmount FROM IncomeExpensePerson" +
                    " WHERE (DateStore >= '" + date_from + "' AND DateStore <= '" + date_to + "') AND (IdCategory=" + String.valueOf(idCategory) + ") AND (Amount<0 ) GROUP BY DateStore ORDER BY DateStore DESC";
        }
        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {

            do {
                CategoryGroup2 dayGroup = new CategoryGroup2();
                dayGroup.setName(c.getString(c.getColumnIndex("DateStore")));
                dayGroup.setId(c.getLong(c.getColumnIndex("TotalAmount")));

                String innerQuery;
                if (idCategory == -1) {
                    innerQuery = "SELECT * FROM IncomeExpensePerson WHERE DateStore LIKE ('%" + dayGroup.getName() + "%') AND Amount" +
                            "<0";
                } else {
                    innerQuery = "SELECT * FROM IncomeExpensePerson WHERE DateStore LIKE ('%" + dayGroup.getName() + "%') AND (Amount<0) and (IdCategory=" + String.valueOf(idCategory) + ")";
                }

                Cursor c2 = db.rawQuery(innerQuery, null);
                ArrayList<Transaction2> expenses = new ArrayList<>();
                if (c2.moveToFirst()) {

                    do {
                        Transaction2 item = new Transaction2();
                        item.setAccountId(c2.getInt(c2.getColumnIndex("IdAccount")));
                        item.setNote(c2.getString(c2.getColumnIndex("Comments")));
                        item.setId(c2.getInt(c2.getColumnIndex("IdIncomeExpensePerson")));
                        item.setCategoryId(c2.getInt(c2.getColumnIndex("IdCategory")));
                        item.setPersonId(c2.getInt(c2.getColumnIndex("IdPerson")));
                        item.setDate(c2.getString(c2.getColumnIndex("DateStore")));
                        item.setAmount(c2.getLong(c2.getColumnIndex("Amount")));
                        expenses.add(item);
                    } while (c2.moveToNext());
                }

                c2.close();

                dayGroup.setItems(expenses);
                result.add(dayGroup);
            } while (c.moveToNext());
        }

        c.close();
        db.close();

        return result;
    }

    /**
     * Finds accounts whose name contains the text, bound as a LIKE pattern, and maps them with the
     * insertAccount column mapping.
     */
    public ArrayList<Bank> searchAccounts(String name) {

        ArrayList<Bank> result = new ArrayList<>();
        String query = "SELECT * From Accounts WHERE name LIKE ?";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(query, new String[]{"%" + name + "%"});
        if (c.moveToNext()) {
            do {

                Bank item = new Bank();
                item.setName(c.getString(c.getColumnIndex("name")));
                item.setBalance(c.getLong(c.getColumnIndex("Amount")));
                item.setPhone(c.getString(c.getColumnIndex("Comments")));
                item.setAccountNumber(c.getString(c.getColumnIndex("DateStore")));
                item.setType(c.getInt(c.getColumnIndex("IdAccountType")));
                item.setId(c.getInt(c.getColumnIndex("IdAccount")));
                item.setBranch(c.getString(c.getColumnIndex("AccountNumber")));
                item.setRank(c.getInt(c.getColumnIndex("IdTypeBank")));
                item.setAddress(c.getString(c.getColumnIndex("CartNumber")));
                item.setLogo(c.getString(c.getColumnIndex("ShebaNumber")));
                result.add(item);

            } while (c.moveToNext());
        }

        c.close();
        db.close();

        return result;
    }

    /**
     * Loads one transfer by TransferId and returns null when absent; the id is set from the
     * argument rather than read from the row.
     */
    public Account loadTransfer(int id) {

        String selectQuery = "Select * From TransferAccount WHERE TransferId=" + String.valueOf(id);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        Account result = new Account();
        if (c.moveToFirst()) {

            result.setNote(c.getString(c.getColumnIndex("Comments")));
            result.setToAccount(c.getInt(c.getColumnIndex("ToAccount")));
            result.setAmount(c.getLong(c.getColumnIndex("Amount")));
            result.setFromAccount(c.getInt(c.getColumnIndex("FromAccount")));
            result.setWage(c.getLong(c.getColumnIndex("Wage")));
            result.setDate(c.getString(c.getColumnIndex("DateStore")));
            result.setId(id);

        } else {
            result = null;
        }

        return result;
    }

    /**
     * Deletes every BankType row by passing a null where clause.
     */
    public void clearBankTypes() {
        SQLiteDatabase db = this.getWritableDatabase();
        String clause = null;
        String[] args = null;
        db.delete("BankType", clause, args);
        db.close();
    }

    /**
     * Rewrites a person entry by id with the same columns insertIncomeExpensePerson writes.
     */
    public void updateIncomeExpensePerson(Transaction2 item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("IdAccount", item.getAccountId());
        values.put("IdPerson", item.getPersonId());
        values.put("Amount", item.getAmount());
        values.put("Comments", item.getNote());
        values.put("DateStore", item.getDate());
        values.put("IdCategory", item.getCategoryId());

        // updating row
        db.update("IncomeExpensePerson", values, "IdIncomeExpensePerson=?",
                new String[]{String.valueOf(item.getId())});
        db.close();


    }

    /**
     * Deletes one transfer and returns 1 when it existed, 0 otherwise.
     */
    public int deleteTransfer(int id) {

        int result;
        SQLiteDatabase db = this.getWritableDatabase();
        String clause = "TransferId=?";
        result = db.delete("TransferAccount", clause, new String[]{String.valueOf(id)});
        db.close();

        return result;
    }

    /**
     * Loads every bank type in table order.
     */
    public ArrayList<BankItem> loadBankTypes() {

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<BankItem> result = new ArrayList<>();
        String query = "SELECT * FROM BankType";

        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {

            do {

                BankItem item = new BankItem();
                item.setId(c.getInt(c.getColumnIndex("IdTypeBank")));
                item.setName(c.getString(c.getColumnIndex("name")));
                item.setIcon(c.getString(c.getColumnIndex("Pic")));
                result.add(item);

            } while (c.moveToNext());
        }

        c.close();
        db.close();

        return result;
    }

    /**
     * Returns the first account whose AccountNumber contains number, or null when none does.
     * AccountNumber is filled from Bank.getBranch, so that is the field matched; a partial number
     * such as "123" also matches "0123456".
     */
    public Bank findAccountByNumber(String number) {
        String query = "SELECT * From Accounts WHERE AccountNumber LIKE ?";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(query, new String[]{"%" + number + "%"});
        Bank item = new Bank();

        if (c.moveToNext()) {


            item.setName(c.getString(c.getColumnIndex("name")));
            item.setBalance(c.getLong(c.getColumnIndex("Amount")));
            item.setPhone(c.getString(c.getColumnIndex("Comments")));
            item.setAccountNumber(c.getString(c.getColumnIndex("DateStore")));
            item.setType(c.getInt(c.getColumnIndex("IdAccountType")));
            item.setId(c.getInt(c.getColumnIndex("IdAccount")));
            item.setBranch(c.getString(c.getColumnIndex("AccountNumber")));
            item.setRank(c.getInt(c.getColumnIndex("IdTypeBank")));
            item.setAddress(c.getString(c.getColumnIndex("CartNumber")));
            item.setLogo(c.getString(c.getColumnIndex("ShebaNumber")));

        } else
            item = null;

        c.close();
        db.close();

        return item;
    }

    /**
     * Loads every account with the insertAccount mapping; moveToNext on a fresh cursor moves onto
     * the first row, so it acts like moveToFirst here.
     */
    public ArrayList<Bank> loadAccounts() {
        ArrayList<Bank> items = new ArrayList<>();

        String query = "SELECT * From Accounts";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(query, null);
        if (c.moveToNext()) {
            do {
                Bank item = new Bank();
                item.setName(c.getString(c.getColumnIndex("name")));
                item.setBalance(c.getLong(c.getColumnIndex("Amount")));
                item.setPhone(c.getString(c.getColumnIndex("Comments")));
                item.setAccountNumber(c.getString(c.getColumnIndex("DateStore")));
                item.setType(c.getInt(c.getColumnIndex("IdAccountType")));
                item.setId(c.getInt(c.getColumnIndex("IdAccount")));
                item.setBranch(c.getString(c.getColumnIndex("AccountNumber")));
                item.setRank(c.getInt(c.getColumnIndex("IdTypeBank")));
                item.setAddress(c.getString(c.getColumnIndex("CartNumber")));
                item.setLogo(c.getString(c.getColumnIndex("ShebaNumber")));
                items.add(item);
            } while (c.moveToNext());
        }


        return items;
    }

    /**
     * True when any SmsReader row has this IdSms, whatever its type or transaction; the cursor and
     * handle are closed on both branches before returning.
     */
    public boolean hasSmsRecord(int id) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(" SELECT * FROM SmsReader WHERE IdSms=" + String.valueOf(id), null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            cursor.close();
            db.close();
            result = true;
        } else {
            cursor.close();
            db.close();
        }

        return result;
    }

    /**
     * Deletes a person group only when no Person row refers to it. Returns -1 when the group is in
     * use, otherwise the number of rows deleted, which is 0 for an unknown id. The read handle is
     * closed before a writable one is opened for the delete.
     */
    public int deleteGroupPersonIfUnused(int groupId) {
        int result;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from Person WHERE IdGroupPerson=" + String.valueOf(groupId);
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            result = -1;

            cursor.close();
            db.close();
        } else {
            cursor.close();
            db.close();
            db = this.getWritableDatabase();
            String clause = "IdGroupPerson=?";
            result = db.delete("GroupPerson", clause, new String[]{String.valueOf(groupId)});
            db.close();

        }
        return result;
    }

    /**
     * Returns the sum of Amount over every account as a boxed Long; the aggregate yields one row
     * even when Accounts is empty.
     */
    public Long sumAccountBalances() {
        String query = "SELECT sum(Amount) as TotalAmount From Accounts";
        Long result = (long) 0;
        SQLiteDatabase db = this.getReadableDatabase();


        Cursor c = db.rawQuery(query, null);

        if (c.moveToNext()) {
            result += c.getLong(c.getColumnIndex("TotalAmount"));
        }


        return result;
    }

    /**
     * Loads every loan with the reverse of insertLoan's mapping: IdCategory into status, IdAccount
     * into type, DateStore into category and CodeLoan into date. NumberInstallment, PercentWage
     * and TypeWage are not read.
     */
    public ArrayList<TransactionRecord> loadLoans() {

        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM Loan";

        Cursor c = db.rawQuery(query, null);

        ArrayList<TransactionRecord> result = new ArrayList<>();

        if (c.moveToFirst()) {

            do {
                TransactionRecord loan = new TransactionRecord();
                loan.setId(c.getInt(c.getColumnIndex("IdLoan")));
                loan.setTitle(c.getString(c.getColumnIndex("name")));
                loan.setAmount(c.getLong(c.getColumnIndex("Amount")));
                loan.setStatus(c.getInt(c.getColumnIndex("IdCategory")));
                loan.setType(c.getInt(c.getColumnIndex("IdAccount")));
                loan.setComments(c.getString(c.getColumnIndex("Comments")));
                loan.setCategory(c.getString(c.getColumnIndex("DateStore")));
                loan.setDate(c.getString(c.getColumnIndex("CodeLoan")));
                result.add(loan);
            } while (c.moveToNext());
        }

        c.close();
        db.close();

        return result;
    }

    /**
     * Loads one person group, or null when the id is unknown.
     */
    public CategoryName loadGroupPerson(int id) {

        String query = "SELECT * FROM GroupPerson WHERE IdGroupPerson=" + String.valueOf(id);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        CategoryName result = new CategoryName();
        if (c.moveToFirst()) {

            result.setId(c.getInt(c.getColumnIndex("IdGroupPerson")));
            result.setWebId(c.getInt(c.getColumnIndex("IdGroupPersonWeb")));
            result.setName(c.getString(c.getColumnIndex("name")));
        } else
            result = null;


        return result;
    }

    /**
     * Loads one bank type by id. When none matches, an empty BankItem is returned instead of null.
     * The loop would keep the last row, but IdTypeBank is the primary key, so at most one row
     * comes back.
     */
    public BankItem loadBankType(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM BankType WHERE IdTypeBank=" + String.valueOf(id);
        BankItem result = new BankItem();

        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {

            do {
                result.setId(c.getInt(c.getColumnIndex("IdTypeBank")));
                result.setName(c.getString(c.getColumnIndex("name")));
                result.setIcon(c.getString(c.getColumnIndex("Pic")));

            } while (c.moveToNext());
        }

        c.close();
        db.close();

        return result;
    }

    /**
     * Loads one account by IdAccount, or null when absent; the id comes from the argument.
     */
    public Bank loadAccount(int id) {
        String query = "SELECT * From Accounts WHERE IdAccount =" + String.valueOf(id);
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(query, null);
        Bank item = new Bank();

        if (c.moveToNext()) {


            item.setName(c.getString(c.getColumnIndex("name")));
            item.setBalance(c.getLong(c.getColumnIndex("Amount")));
            item.setPhone(c.getString(c.getColumnIndex("Comments")));
            item.setAccountNumber(c.getString(c.getColumnIndex("DateStore")));
            item.setType(c.getInt(c.getColumnIndex("IdAccountType")));
            item.setId(id);
            item.setBranch(c.getString(c.getColumnIndex("AccountNumber")));
            item.setRank(c.getInt(c.getColumnIndex("IdTypeBank")));
            item.setAddress(c.getString(c.getColumnIndex("CartNumber")));
            item.setLogo(c.getString(c.getColumnIndex("ShebaNumber")));

        } else {
            item = null;
        }
        c.close();
        db.close();

        return item;
    }

    /**
     * Returns -2 when any income, expense, person entry, installment, check, transfer or loan
     * refers to the account. Otherwise it returns the number of rows deleted, which is 0 when the id does not
     * exist.
     */
    public int deleteAccountIfUnused(int id) {

        // -2 stays when any reference query finds a row. The queries are joined with &&, so they
        // run in order and stop at the first table that refers to the account.
        int result = -2;
        SQLiteDatabase db = this.getReadableDatabase();
        // the account is deleted only when no record of any kind refers to it
        if (!db.rawQuery("select * from Income WHERE IdAccount=" + String.valueOf(id), null).moveToFirst()
                && !db.rawQuery("select * from Expense WHERE IdAccount=" + String.valueOf(id), null).moveToFirst()
                && !db.rawQuery("select * from IncomeExpensePerson WHERE IdAccount=" + String.valueOf(id), null).moveToFirst()
                && !db.rawQuery("select * from Installment WHERE IdAccount=" + String.valueOf(id), null).moveToFirst()
                && !db.rawQuery("Select i.* FROM CzechIN i,  Accounts toaccount WHERE i.idva= toaccount.IdAccount and i.idva=" + String.valueOf(id), null).moveToFirst()
                && !db.rawQuery("Select i.* FROM ( select * from CzechOut where TypeCategory=1 ) i, Accounts toaccount WHERE i.idva= toaccount.IdAccount and i.idva=" + String.valueOf(id), null).moveToFirst()
                && !db.rawQuery("Select i.* FROM  CzechOut i, Accounts toaccount WHERE i.IdAccount= toaccount.IdAccount and i.IdAccount=" + String.valueOf(id), null).moveToFirst()
                && !db.rawQuery("select * from TransferAccount WHERE FromAccount=? or ToAccount=?", new String[]{String.valueOf(id), String.valueOf(id)}).moveToFirst()
                && !db.rawQuery("select * from Loan WHERE IdAccount=?", new String[]{String.valueOf(id)}).moveToFirst()) {
            // The delete runs on a handle from getWritableDatabase; Accounts is only reached when
            // all nine queries came back empty.
            SQLiteDatabase writableDb = this.getWritableDatabase();
            String clause = "IdAccount=?";
            result = writableDb.delete("Accounts", clause, new String[]{String.valueOf(id)});
            writableDb.close();
        }


        return result;
    }

    /**
     * Lists categories of one TypeCategory, or every category when parentCat is -1.
     */
    public ArrayList<Category> loadCategoriesByType(int parentCat) {

        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<Category> result = new ArrayList<>();

        String query;

        if (parentCat != -1)
            query = "SELECT * FROM Category WHERE TypeCategory = " + String.valueOf(parentCat);
        else
            query = "SELECT * FROM Category";

        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {

            do {
                Category cat = new Category();
                cat.setId(c.getInt(c.getColumnIndex("IdCategory")));
                cat.setName(c.getString(c.getColumnIndex("name")));
                cat.setTitleKey(c.getString(c.getColumnIndex("IconCategory")));
                cat.setParentId(c.getInt(c.getColumnIndex("TypeCategory")));
                result.add(cat);
            } while (c.moveToNext());
        }

        c.close();
        db.close();

        return result;

    }

    /**
     * Returns -1 when any expense, income, person entry or loan uses the category, and otherwise
     * the number of rows deleted. UNION ALL is enough because only whether a row exists matters.
     */
    public int deleteCategoryIfUnused(int categoryId) {

        int result;
        SQLiteDatabase db = this.getReadableDatabase();
        // The first two ids are concatenated into the text and the last two are bound: the two ?
        // placeholders belong to the IncomeExpensePerson and Loan selects, in that order, matching
        // the two-element argument array.
        String query = "select IdExpense as id from Expense Where IdCategory = " + String.valueOf(categoryId) + " UNION ALL ";
        query += " select IdIncome as id from Income Where IdCategory = " + String.valueOf(categoryId);
        query += " UNION ALL select IdIncomeExpensePerson as id from IncomeExpensePerson Where IdCategory = ?";
        query += " UNION ALL select IdLoan as id from Loan Where IdCategory = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(categoryId), String.valueOf(categoryId)});
        // Any row from any of the four selects means the category is in use; the read handle is
        // closed before the writable one is opened for the delete.
        if (cursor.moveToFirst()) {
            result = -1;
            cursor.close();
            db.close();
        } else {
            cursor.close();
            db.close();
            db = this.getWritableDatabase();
            String clause = "IdCategory=?";
            result = db.delete("Category", clause, new String[]{String.valueOf(categoryId)});
            db.close();
        }
        return result;
    }

    /**
     * Loads one category, or null when the id is unknown.
     */
    public Category loadCategory(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM Category WHERE IdCategory=" + String.valueOf(id);
        Category result = new Category();

        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {
            result.setId(c.getInt(c.getColumnIndex("IdCategory")));
            result.setName(c.getString(c.getColumnIndex("name")));
            result.setParentId(c.getInt(c.getColumnIndex("TypeCategory")));
            result.setTitleKey(c.getString(c.getColumnIndex("IconCategory")));
        } else
            result = null;

        return result;
    }

    /**
     * Deletes one expense and returns 1 when it existed, 0 otherwise.
     */
    public int deleteExpense(int id) {

        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete("Expense",
                "IdExpense=?", new String[]{String.valueOf(id)});
        db.close();

        return result;
    }


    /**
     * Creates the full current schema of eighteen tables on a new database file; onUpgrade is not
     * called in that case. Tables that others reference are created before them. SQLite enforces
     * REFERENCES and ON DELETE CASCADE only when foreign keys are enabled on the connection, and
     * this class does not enable them; the delete methods for accounts, categories, groups and
     * persons check for references with queries instead.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String query;

        query = "CREATE TABLE GroupPerson (" +
                "IdGroupPerson INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name VARCHAR," +
                "IdGroupPersonWeb INTEGER );";

        db.execSQL(query);


        // SmsReader has no primary key; rows are found by IdSms or by the pair TransActionId and
        // TypeSms.
        query = " CREATE TABLE SmsReader (" +
                "IdSms INTEGER," +
                "TypeSms INTEGER," +
                "TransActionId INTEGER);";

        db.execSQL(query);


        query = "CREATE TABLE Currency (" +
                "IdCurrency INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name VARCHAR );";

        db.execSQL(query);


        query = "CREATE TABLE BankType(" +
                "IdTypeBank INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name VARCHAR," +
                "Pic VARCHAR);";

        db.execSQL(query);

        query = "CREATE TABLE AccountType (" +
                "IdAccountType INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name VARCHAR);";

        db.execSQL(query);

        // TypeCategory is the category kind the loaders filter on; ParentCategory, FavCategory and
        // ColorCategory are created but never read or written by this class.
        query = "CREATE TABLE Category(" +
                "IdCategory INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name VARCHAR," +
                "TypeCategory INTEGER, " +
                "ParentCategory INTEGER DEFAULT(0), " +
                "FavCategory INTEGER DEFAULT(0)," +
                "IconCategory VARCHAR," +
                "ColorCategory VARCHAR);";


        db.execSQL(query);

        // Several Accounts columns hold Bank fields with different names, as listed at
        // insertAccount; the names here are the ones every query must use.
        query = "CREATE TABLE Accounts (" +
                "IdAccount INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name VARCHAR," +
                "AccountNumber VARCHAR, " +
                "IdTypeBank INTEGER REFERENCES BankType(IdTypeBank)," +
                "CartNumber VARCHAR," +
                "ShebaNumber VARCHAR," +
                "IdAccountType INTEGER REFERENCES AccountType(IdAccountType)," +
                "DateStore VARCHAR," +
                "Amount INTEGER DEFAULT(0)," +
                "Comments VARCHAR);";


        db.execSQL(query);

        // Expense is the only table whose IdAccount reference carries ON DELETE CASCADE; Expense,
        // Income and IncomeExpensePerson cascade on their category reference.
        query = "CREATE TABLE Expense (" +
                "IdExpense INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Amount INTEGER  DEFAULT(0)," +
                "DateStore VARCHAR," +
                "IdAccount INTEGER REFERENCES Accounts (IdAccount)" +
                " ON DELETE CASCADE," +
                "IdCategory INTEGER REFERENCES Category (IdCategory)" +
                " ON DELETE CASCADE," +
                "Comments VARCHAR);";


        db.execSQL(query);

        query = "CREATE TABLE Income (" +
                "IdIncome INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Amount INTEGER  DEFAULT(0)," +
                "DateStore VARCHAR," +
                "IdAccount INTEGER REFERENCES Accounts (IdAccount)," +
                "IdCategory INTEGER REFERENCES Category (IdCategory)" +
                " ON DELETE CASCADE," +
                "Comments VARCHAR);";


        db.execSQL(query);

        query = "CREATE TABLE Person (" +
                "IdPerson INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name VARCHAR," +
                "Amount INTEGER  DEFAULT(0)," +
                "Status INTEGER," +
                "Email VARCHAR," +
                "Comments VARCHAR," +
                "IdGroupPerson INTEGER REFERENCES GroupPerson (IdGroupPerson)," +
                " Phone VARCHAR," +
                "Mobile VARCHAR);";


        db.execSQL(query);

        query = "CREATE TABLE AccountPerson (" +
                "IdAccountPerson INTEGER PRIMARY KEY AUTOINCREMENT," +
                "CartNumber VARCHAR," +
                "AccountNumber VARCHAR," +
                "ShebaNumber VARCHAR," +
                "IdPerson INTEGER REFERENCES Person (IdPerson)," +
                "Amount INTEGER  DEFAULT(0));";


        db.execSQL(query);

        // CzechOut stores issued checks: idva with TypeCategory names the payee, IdAccount the
        // account drawn on and BackCheckWage the fee for a returned check. The same statement
        // appears in several onUpgrade branches, and all copies must change together.
        query = "CREATE TABLE CzechOut(" +
                "IdCheck INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "Status INTEGER," +
                "DateStore VARCHAR," +
                "DateExport VARCHAR, " +
                "DateReminder VARCHAR," +
                "Amount INTEGER  DEFAULT(0)," +
                "CheckNumber VARCHAR," +
                "Comments VARCHAR," +
                "IdAccount INTEGER REFERENCES Accounts(IdAccount)," +
                "decription VARCHAR," +
                "DateReceipt VARCHAR," +
                "TypeCategory INTEGER," +
                "BackCheckWage INTEGER," +
                "idva INTEGER );";


        db.execSQL(query);


        // CzechIN stores received checks; IdPerson is the id the person statement matches, and
        // idva the id the spent-check and account queries match. Its copies in onUpgrade must stay
        // identical to this one.
        query = "CREATE TABLE CzechIN(" +
                "IdCheck INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Status INTEGER," +
                "DateStore VARCHAR," +
                "DateExport VARCHAR, " +
                "DateReminder VARCHAR," +
                "BranchCheck VARCHAR," +
                "DateReceipt VARCHAR,"+
                "Amount INTEGER  DEFAULT(0)," +
                "CheckNumber VARCHAR," +
                "Comments VARCHAR," +
                "IdTypeBank INTEGER REFERENCES BankType(IdTypeBank)," +
                "idva INTEGER," +
                "decription VARCHAR," +
                "IdPerson INTEGER REFERENCES Person(IdPerson));";

        db.execSQL(query);

        query = "CREATE TABLE Loan(" +
                "IdLoan INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name VARCHAR," +
                "CodeLoan VARCHAR," +
                "Comments VARCHAR," +
                "DateStore VARCHAR," +
                "Amount INTEGER  DEFAULT(0)," +
                "IdAccount INTEGER REFERENCES Accounts(IdAccount)," +
                "IdCategory INTEGER REFERENCES Category(IdCategory)," +
                "NumberInstallment INTEGER, " +
                "PercentWage REAL," +
                "TypeWage INTEGER);";

        db.execSQL(query);

        // Installment has a name column that this class never writes; Status 1 marks a paid row
        // and AmountExtera its penalty.
        query = "CREATE TABLE Installment (" +
                "IdInstallment INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name VARCHAR," +
                "DateInstallment VARCHAR," +
                "IdLoan INTEGER REFERENCES Loan(IdLoan)," +
                "IdAccount INTEGER REFERENCES Accounts(IdAccount)," +
                "DateReminder VARCHAR," +
                "Amount INTEGER  DEFAULT(0)," +
                "AmountExtera INTEGER  DEFAULT(0)," +
                "Status INTEGER," +
                "decription VARCHAR," +
                "DateExport VARCHAR);";

        db.execSQL(query);

        query = " CREATE TABLE IncomeExpensePerson(" +
                "IdIncomeExpensePerson INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "DateStore VARCHAR," +
                "Amount INTEGER DEFAULT(0)," +
                "IdAccount INTEGER REFERENCES Accounts(IdAccount)," +
                "IdPerson INTEGER REFERENCES Person(IdPerson)," +
                "IdCategory INTEGER REFERENCES Category (IdCategory)" +
                " ON DELETE CASCADE," +
                "Comments VARCHAR);";

        db.execSQL(query);

        // TransferAccount keeps the Wage fee apart from Amount; the reports add the two.
        query = " CREATE TABLE TransferAccount (" +
                "TransferId INTEGER PRIMARY KEY AUTOINCREMENT," +
                "DateStore VARCHAR," +
                "Amount INTEGER DEFAULT(0)," +
                "Wage INTEGER DEFAULT(0)," +
                "FromAccount INTEGER REFERENCES Accounts(IdAccount)," +
                "ToAccount INTEGER REFERENCES Accounts(IdAccount)," +
                "Comments VARCHAR);";

        db.execSQL(query);

        // The last statement has no trailing semicolon, which execSQL does not need for a single
        // statement.
        query = " CREATE TABLE TBLReminder (" +
                "IdReminder INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "Title VARCHAR," +
                "Comments VARCHAR," +
                "IdPerson INTEGER REFERENCES Person(IdPerson)," +
                "DateStore VARCHAR," +
                "DateExport VARCHAR," +
                "HOUR INTEGER," +
                "Minute INTEGER)";


        db.execSQL(query);
    }

    /**
     * Upgrades by switching on oldVersion alone: each case brings a database of that one version
     * straight to the current schema, and no branch falls through to a later one except that 6, 7
     * and 8 share a branch. Version 9 reaches default and gets no change. Cases 1 to 5 create or
     * extend the check tables and add the Installment penalty and note columns, and cases 1 to 8
     * each add the four extra Category columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String query;

        // SQLiteOpenHelper calls onUpgrade only when the stored version is lower than the
        // requested one, so this guard holds on every such call.
        if (oldVersion < newVersion) {
            switch (oldVersion) {
                case 1:
                    // A version 1 database receives TBLReminder already including DateExport,
                    // while a version 2 database adds that column in its own case.
                    query = " CREATE TABLE TBLReminder (" +
                            "IdReminder INTEGER PRIMARY KEY AUTOINCREMENT,"+
                            "Title VARCHAR," +
                            "Comments VARCHAR," +
                            "IdPerson INTEGER REFERENCES Person(IdPerson)," +
                            "DateStore VARCHAR," +
                            "DateExport VARCHAR," +
                            "HOUR INTEGER," +
                            "Minute INTEGER)";

                    db.execSQL(query);
                    query = "CREATE TABLE CzechIN(" +
                            "IdCheck INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "Status INTEGER," +
                            "DateStore VARCHAR," +
                            "DateExport VARCHAR, " +
                            "DateReminder VARCHAR," +
                            "BranchCheck VARCHAR," +
                            "DateReceipt VARCHAR,"+
                            "Amount INTEGER  DEFAULT(0)," +
                            "CheckNumber VARCHAR," +
                            "Comments VARCHAR," +
                            "IdTypeBank INTEGER REFERENCES BankType(IdTypeBank)," +
                            "idva INTEGER," +
                            "decription VARCHAR," +
                            "IdPerson INTEGER REFERENCES Person(IdPerson));";

                    db.execSQL(query);
                    query = "CREATE TABLE CzechOut(" +
                            "IdCheck INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "Status INTEGER," +
                            "DateStore VARCHAR," +
                            "DateExport VARCHAR, " +
                            "DateReminder VARCHAR," +
                            "Amount INTEGER  DEFAULT(0)," +
                            "CheckNumber VARCHAR," +
                            "Comments VARCHAR," +
                            "IdAccount INTEGER REFERENCES Accounts(IdAccount)," +
                            "decription VARCHAR," +
                            "DateReceipt VARCHAR," +
                            "TypeCategory INTEGER," +
                            "BackCheckWage INTEGER," +
                            "idva INTEGER );";

                    db.execSQL(query);
                    query = "ALTER TABLE Installment ADD COLUMN AmountExtera INTEGER DEFAULT(0)";
                    db.execSQL(query);
                    query = "ALTER TABLE Installment ADD COLUMN decription VARCHAR ";
                    db.execSQL(query);
                    query = "ALTER TABLE Category ADD COLUMN ColorCategory VARCHAR ";
                    db.execSQL(query);
                    query = "ALTER TABLE Category ADD COLUMN IconCategory VARCHAR ";
                    db.execSQL(query);
                    query = "ALTER TABLE Category ADD COLUMN ParentCategory INTEGER DEFAULT(0)";
                    db.execSQL(query);
                    query = "ALTER TABLE Category ADD COLUMN FavCategory INTEGER DEFAULT(0)";
                    db.execSQL(query);
                    break;
                case 2:
                    // Adds the register-date column with a default so rows stored before the
                    // upgrade get a value instead of NULL.
                    query = "AlTER TABLE TBLReminder ADD COLUMN DateExport VARCHAR DEFAULT('')";
                    db.execSQL(query);
                    query = "CREATE TABLE CzechIN(" +
                            "IdCheck INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "Status INTEGER," +
                            "DateStore VARCHAR," +
                            "DateExport VARCHAR, " +
                            "DateReminder VARCHAR," +
                            "BranchCheck VARCHAR," +
                            "DateReceipt VARCHAR,"+
                            "Amount INTEGER  DEFAULT(0)," +
                            "CheckNumber VARCHAR," +
                            "Comments VARCHAR," +
                            "IdTypeBank INTEGER REFERENCES BankType(IdTypeBank)," +
                            "idva INTEGER," +
                            "decription VARCHAR," +
                            "IdPerson INTEGER REFERENCES Person(IdPerson));";

                    db.execSQL(query);
                    query = "CREATE TABLE CzechOut(" +
                            "IdCheck INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "Status INTEGER," +
                            "DateStore VARCHAR," +
                            "DateExport VARCHAR, " +
                            "DateReminder VARCHAR," +
                            "Amount INTEGER  DEFAULT(0)," +
                            "CheckNumber VARCHAR," +
                            "Comments VARCHAR," +
                            "IdAccount INTEGER REFERENCES Accounts(IdAccount)," +
                            "decription VARCHAR," +
                            "DateReceipt VARCHAR," +
                            "TypeCategory INTEGER," +
                            "BackCheckWage INTEGER," +
                            "idva INTEGER );";

                    db.execSQL(query);
                    query = "ALTER TABLE Installment ADD COLUMN AmountExtera INTEGER DEFAULT(0)";
                    db.execSQL(query);
                    query = "ALTER TABLE Installment ADD COLUMN decription VARCHAR ";
                    db.execSQL(query);
                    query = "ALTER TABLE Category ADD COLUMN ColorCategory VARCHAR ";
                    db.execSQL(query);
                    query = "ALTER TABLE Category ADD COLUMN IconCategory VARCHAR ";
                    db.execSQL(query);
                    query = "ALTER TABLE Category ADD COLUMN ParentCategory INTEGER DEFAULT(0)";
                    db.execSQL(query);
                    query = "ALTER TABLE Category ADD COLUMN FavCategory INTEGER DEFAULT(0)";
                    db.execSQL(query);
                    break;
                case 3:

                    query = "CREATE TABLE CzechIN(" +
                            "IdCheck INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "Status INTEGER," +
                            "DateStore VARCHAR," +
                            "DateExport VARCHAR, " +
                            "DateReminder VARCHAR," +
                            "BranchCheck VARCHAR," +
                            "DateReceipt VARCHAR,"+
                            "Amount INTEGER  DEFAULT(0)," +
                            "CheckNumber VARCHAR," +
                            "Comments VARCHAR," +
                            "IdTypeBank INTEGER REFERENCES BankType(IdTypeBank)," +
                            "idva INTEGER," +
                            "decription VARCHAR," +
                            "IdPerson INTEGER REFERENCES Person(IdPerson));";

                    db.execSQL(query);
                    query = "CREATE TABLE CzechOut(" +
                            "IdCheck INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "Status INTEGER," +
                            "DateStore VARCHAR," +
                            "DateExport VARCHAR, " +
                            "DateReminder VARCHAR," +
                            "Amount INTEGER  DEFAULT(0)," +
                            "CheckNumber VARCHAR," +
                            "Comments VARCHAR," +
                            "IdAccount INTEGER REFERENCES Accounts(IdAccount)," +
                            "decription VARCHAR," +
                            "DateReceipt VARCHAR," +
                            "TypeCategory INTEGER," +
                            "BackCheckWage INTEGER," +
                            "idva INTEGER );";

                    db.execSQL(query);
                    query = "ALTER TABLE Installment ADD COLUMN AmountExtera INTEGER DEFAULT(0)";
                    db.execSQL(query);
                    query = "ALTER TABLE Installment ADD COLUMN decription VARCHAR ";
                    db.execSQL(query);



                    query = "ALTER TABLE Category ADD COLUMN ColorCategory VARCHAR ";
                    db.execSQL(query);
                    query = "ALTER TABLE Category ADD COLUMN IconCategory VARCHAR ";
                    db.execSQL(query);
                    query = "ALTER TABLE Category ADD COLUMN ParentCategory INTEGER DEFAULT(0)";
                    db.execSQL(query);
                    query = "ALTER TABLE Category ADD COLUMN FavCategory INTEGER DEFAULT(0)";
                    db.execSQL(query);
                    break;
                case 4:
                    // A version 4 database already has CzechIN but without idva and decription, so
                    // the two columns are added instead of the table being created.
                    query = "ALTER TABLE CzechIN ADD COLUMN idva INTEGER ";
                    db.execSQL(query);
                    query = "ALTER TABLE CzechIN ADD COLUMN decription VARCHAR ";
                    db.execSQL(query);




                    query = "CREATE TABLE CzechOut(" +
                            "IdCheck INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "Status INTEGER," +
                            "DateStore VARCHAR," +
                            "DateExport VARCHAR, " +
                            "DateReminder VARCHAR," +
                            "Amount INTEGER  DEFAULT(0)," +
                            "CheckNumber VARCHAR," +
                            "Comments VARCHAR," +
                            "IdAccount INTEGER REFERENCES Accounts(IdAccount)," +
                            "decription VARCHAR," +
                            "DateReceipt VARCHAR," +
                            "TypeCategory INTEGER," +
                            "BackCheckWage INTEGER," +
                            "idva INTEGER );";

                    db.execSQL(query);
                    query = "ALTER TABLE Installment ADD COLUMN AmountExtera INTEGER DEFAULT(0)";
                    db.execSQL(query);
                    query = "ALTER TABLE Installment ADD COLUMN decription VARCHAR ";
                    db.execSQL(query);



                    query = "ALTER TABLE Category ADD COLUMN ColorCategory VARCHAR ";
                    db.execSQL(query);
                    query = "ALTER TABLE Category ADD COLUMN IconCategory VARCHAR ";
                    db.execSQL(query);
                    query = "ALTER TABLE Category ADD COLUMN ParentCategory INTEGER DEFAULT(0)";
                    db.execSQL(query);
                    query = "ALTER TABLE Category ADD COLUMN FavCategory INTEGER DEFAULT(0)";
                    db.execSQL(query);
                    break;
                case 5:

                    query = "CREATE TABLE CzechOut(" +
                            "IdCheck INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "Status INTEGER," +
                            "DateStore VARCHAR," +
                            "DateExport VARCHAR, " +
                            "DateReminder VARCHAR," +
                            "Amount INTEGER  DEFAULT(0)," +
                            "CheckNumber VARCHAR," +
                            "Comments VARCHAR," +
                            "IdAccount INTEGER REFERENCES Accounts(IdAccount)," +
                            "decription VARCHAR," +
                            "DateReceipt VARCHAR," +
                            "TypeCategory INTEGER," +
                            "BackCheckWage INTEGER," +
                            "idva INTEGER );";

                    db.execSQL(query);
                    query = "ALTER TABLE Installment ADD COLUMN AmountExtera INTEGER DEFAULT(0)";
                    db.execSQL(query);
                    query = "ALTER TABLE Installment ADD COLUMN decription VARCHAR ";
                    db.execSQL(query);



                    query = "ALTER TABLE Category ADD COLUMN ColorCategory VARCHAR ";
                    db.execSQL(query);
                    query = "ALTER TABLE Category ADD COLUMN IconCategory VARCHAR ";
                    db.execSQL(query);
                    query = "ALTER TABLE Category ADD COLUMN ParentCategory INTEGER DEFAULT(0)";
                    db.execSQL(query);
                    query = "ALTER TABLE Category ADD COLUMN FavCategory INTEGER DEFAULT(0)";
                    db.execSQL(query);
                    break;
                // Versions 6 to 8 only lack the four Category columns, so they share one branch.
                case 6:
                case 7:
                case 8:
                    query = "ALTER TABLE Category ADD COLUMN ColorCategory VARCHAR ";
                    db.execSQL(query);
                    query = "ALTER TABLE Category ADD COLUMN IconCategory VARCHAR ";
                    db.execSQL(query);
                    query = "ALTER TABLE Category ADD COLUMN ParentCategory INTEGER DEFAULT(0)";
                    db.execSQL(query);
                    query = "ALTER TABLE Category ADD COLUMN FavCategory INTEGER DEFAULT(0)";
                    db.execSQL(query);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads one expense by id, or null when absent; the id is taken from the argument.
     */
    public Transaction2 loadExpense(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM Expense WHERE IdExpense = " + String.valueOf(id);

        Transaction2 result = new Transaction2();
        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {
            result.setId(id);
            result.setNote(c.getString(c.getColumnIndex("Comments")));
            result.setDate(c.getString(c.getColumnIndex("DateStore")));
            result.setAmount(c.getLong(c.getColumnIndex("Amount")));
            result.setAccountId(c.getInt(c.getColumnIndex("IdAccount")));
            result.setCategoryId(c.getInt(c.getColumnIndex("IdCategory")));
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Deletes one income and returns 1 when it existed, 0 otherwise.
     */
    public int deleteIncome(int id) {

        SQLiteDatabase db = this.getWritableDatabase();

        int result = db.delete("Income", "IdIncome=?",
                new String[]{String.valueOf(id)});
        db.close();

        return result;
    }

    /**
     * Loads one income by id, or null when absent; the id is taken from the argument.
     */
    public Income loadIncome(int id) {

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM Income WHERE IdIncome = " + String.valueOf(id);

        Income result = new Income();
        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {
            result.setId(id);
            result.setComments(c.getString(c.getColumnIndex("Comments")));
            result.setDate(c.getString(c.getColumnIndex("DateStore")));
            result.setAmount(c.getLong(c.getColumnIndex("Amount")));
            result.setAccountId(c.getInt(c.getColumnIndex("IdAccount")));
            result.setCategoryId(c.getInt(c.getColumnIndex("IdCategory")));
        } else {
            result = null;
        }


        return result;
    }

    /**
     * Loads all persons with their AccountPerson rows. idCategory 2 replaces the query with a
     * positive-balance filter, while 3 and 4 append a WHERE for negative and zero balances; only
     * one branch can match, so the query never gets two WHERE clauses. Any other value loads every
     * person.
     */
    public ArrayList<PersonLedger> loadPersons(int idCategory) {

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PersonLedger> result = new ArrayList<>();
        String query = "SELECT * FROM Person";

        if (idCategory == 2)
            query = "SELECT * FROM Person WHERE Amount >0";
        if (idCategory == 3)
            query += " WHERE Amount <0";
        if (idCategory == 4)
            query += " WHERE Amount =0";

        Cursor c = db.rawQuery(query, null);


        if (c.moveToFirst()) {

            do {

                PersonLedger item = new PersonLedger();

                Person info = new Person();
                info.setName(c.getString(c.getColumnIndex("name")));
                info.setBalance(c.getLong(c.getColumnIndex("Amount")));
                info.setNote(c.getString(c.getColumnIndex("Comments")));
                info.setEmail(c.getString(c.getColumnIndex("Email")));
                info.setPhone(c.getString(c.getColumnIndex("Phone")));
                info.setAddress(c.getString(c.getColumnIndex("Mobile")));
                info.setRank(c.getInt(c.getColumnIndex("IdGroupPerson")));
                info.setId(c.getInt(c.getColumnIndex("IdPerson")));
                info.setType(c.getInt(c.getColumnIndex("Status")));
                item.setPerson(info);

                // Each person runs its own AccountPerson query on the same handle, and the child
                // cursor is closed before the next person is read.
                String query2 = "SELECT * FROM AccountPerson WHERE IdPerson =" + String.valueOf(info.getId());
                Cursor c2 = db.rawQuery(query2, null);
                ArrayList<PersonTransaction> transactions = new ArrayList<>();
                if (c2.moveToFirst()) {

                    do {

                        PersonTransaction transaction = new PersonTransaction();
                        transaction.setAccount(c2.getString(c2.getColumnIndex("AccountNumber")));
                        transaction.setTitle(c2.getString(c2.getColumnIndex("CartNumber")));
                        transaction.setComment(c2.getString(c2.getColumnIndex("ShebaNumber")));
                        transaction.setKind(info.getId());
                        transaction.setId(c2.getInt(c2.getColumnIndex("IdAccountPerson")));
                        transaction.setAmount(c2.getLong(c2.getColumnIndex("Amount")));


                        transactions.add(transaction);
                    } while (c2.moveToNext());
                }

                c2.close();
                item.setTransactions(transactions);

                result.add(item);

            } while (c.moveToNext());
        }

        c.close();
        db.close();


        return result;
    }

    /**
     * Loads one person with its AccountPerson rows, or null when the id is unknown.
     */
    public PersonLedger loadPerson(int id) {

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM Person WHERE IdPerson=" + String.valueOf(id);

        Cursor c = db.rawQuery(query, null);

        PersonLedger result = new PersonLedger();
        if (c.moveToFirst()) {

            Person info = new Person();
            info.setName(c.getString(c.getColumnIndex("name")));
            info.setBalance(c.getLong(c.getColumnIndex("Amount")));
            info.setNote(c.getString(c.getColumnIndex("Comments")));
            info.setEmail(c.getString(c.getColumnIndex("Email")));
            info.setPhone(c.getString(c.getColumnIndex("Phone")));
            info.setAddress(c.getString(c.getColumnIndex("Mobile")));
            info.setId(c.getInt(c.getColumnIndex("IdPerson")));
            info.setRank(c.getInt(c.getColumnIndex("IdGroupPerson")));
            info.setType(c.getInt(c.getColumnIndex("Status")));
            result.setPerson(info);

            String query2 = "SELECT * FROM AccountPerson WHERE IdPerson =" + String.valueOf(info.getId());
            Cursor c2 = db.rawQuery(query2, null);
            ArrayList<PersonTransaction> transactions = new ArrayList<>();
            if (c2.moveToFirst()) {

                do {

                    PersonTransaction transaction = new PersonTransaction();
                    transaction.setAccount(c2.getString(c2.getColumnIndex("AccountNumber")));
                    transaction.setTitle(c2.getString(c2.getColumnIndex("CartNumber")));
                    transaction.setComment(c2.getString(c2.getColumnIndex("ShebaNumber")));
                    transaction.setKind(info.getId());
                    transaction.setId(c2.getInt(c2.getColumnIndex("IdAccountPerson")));
                    transaction.setAmount(c2.getLong(c2.getColumnIndex("Amount")));
                    transactions.add(transaction);
                } while (c2.moveToNext());
            }

            c2.close();
            result.setTransactions(transactions);

        } else {

            result = null;
        }


        return result;
    }

    /**
     * Deletes a person only when no person entry, no received check from the person and no issued
     * check to the person refers to it, checked in that order with the first match ending the
     * search. Returns true only on the delete branch, which is also taken for an id with no Person
     * row.
     */
    public boolean deletePersonIfUnused(int id) {

        boolean result = false;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from IncomeExpensePerson where IdPerson = " + String.valueOf(id);
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {

            cursor.close();
            db.close();
        } else {
            cursor.close();

            query = "Select i.* FROM CzechIN i, Person toperson WHERE i.IdPerson= toperson.IdPerson and i.IdPerson=" + String.valueOf(id);

            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                cursor.close();
                db.close();


            } else {
                cursor.close();
                query = "Select i.* FROM ( select * from CzechOut where TypeCategory=0) i, Person toperson WHERE i.idva= toperson.IdPerson and i.idva=" + String.valueOf(id);

                cursor = db.rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    cursor.close();
                    db.close();


                } else {
                    SQLiteDatabase writableDb = this.getWritableDatabase();
                    // AccountPerson rows are deleted before the Person row so no child row is left
                    // pointing at a deleted person.
                    writableDb.delete("AccountPerson", "IdPerson=?", new String[]{String.valueOf(id)});
                    writableDb.delete("Person",
                            "IdPerson=?",
                            new String[]{String.valueOf(id)});
                    writableDb.close();
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Loads one issued check by id with the same mapping as loadCheckOutGroups, or null when
     * absent; the return fee is read as a long here.
     */
    public CheckItem loadCheckOut(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(" SELECT * FROM CzechOut WHERE IdCheck =" + String.valueOf(id), null);
        CheckItem item = new CheckItem();
        if (cursor.moveToFirst()) {
            item.setId(cursor.getInt(cursor.getColumnIndex("IdCheck")));
            item.setPayeeType(cursor.getInt(cursor.getColumnIndex("TypeCategory")));
            item.setPayeeId(cursor.getInt(cursor.getColumnIndex("idva")));
            item.setDueDate(cursor.getString(cursor.getColumnIndex("DateStore")));
            item.setStatusDate(cursor.getString(cursor.getColumnIndex("DateReceipt")));
            item.setReminderDate(cursor.getString(cursor.getColumnIndex("DateReminder")));
            item.setIssueDate(cursor.getString(cursor.getColumnIndex("DateExport")));
            item.setAmount(cursor.getLong(cursor.getColumnIndex("Amount")));
            item.setNote(cursor.getString(cursor.getColumnIndex("Comments")));
            item.setDescription(cursor.getString(cursor.getColumnIndex("decription")));
            item.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
            item.setSerial(cursor.getString(cursor.getColumnIndex("CheckNumber")));
            item.setAccountId(cursor.getInt(cursor.getColumnIndex("IdAccount")));
            item.setReturnFee(cursor.getLong(cursor.getColumnIndex("BackCheckWage")));

        } else {
            item = null;
        }

        cursor.close();
        db.close();
        return item;
    }

    /**
     * Deletes one received check and returns 1 when it existed, 0 otherwise.
     */
    public int deleteCheckIn(int id) {

        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete("CzechIN", "IdCheck=?",
                new String[]{String.valueOf(id)});
        db.close();
        return result;
    }

    /**
     * Loads one received check with the Transaction mapping used by loadCheckInGroups, or null
     * when absent.
     */
    public Transaction loadCheckIn(int id) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(" SELECT * FROM CzechIN WHERE IdCheck =" + String.valueOf(id), null);
        Transaction item = new Transaction();
        if (cursor.moveToFirst()) {

            item.setHeading(cursor.getString(cursor.getColumnIndex("DateReminder")));
            item.setAmountText(cursor.getString(cursor.getColumnIndex("DateStore")));
            item.setImage(cursor.getString(cursor.getColumnIndex("DateReceipt")));
            item.setTag(cursor.getString(cursor.getColumnIndex("DateExport")));
            item.setDescription(cursor.getString(cursor.getColumnIndex("CheckNumber")));
            item.setTypeId(cursor.getInt(cursor.getColumnIndex("IdTypeBank")));
            item.setDate(cursor.getLong(cursor.getColumnIndex("Amount")));
            item.setDateText(cursor.getString(cursor.getColumnIndex("Comments")));
            item.setKind(cursor.getInt(cursor.getColumnIndex("idva")));
            item.setTitle(cursor.getString(cursor.getColumnIndex("decription")));
            item.setNote(cursor.getString(cursor.getColumnIndex("BranchCheck")));
            item.setBankId(cursor.getInt(cursor.getColumnIndex("IdPerson")));
            item.setId(cursor.getInt(cursor.getColumnIndex("IdCheck")));
            item.setCategoryId(cursor.getInt(cursor.getColumnIndex("Status")));

        } else {

            item = null;
        }

        cursor.close();
        db.close();
        return item;
    }

    /**
     * Deletes the loan and then all of its installments by IdLoan on the same handle; a missing
     * loan id deletes nothing from either table.
     */
    public void deleteLoan(int id) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("Loan",
                "IdLoan=?",
                new String[]{String.valueOf(id)});
        db.delete("Installment",
                "IdLoan=?",
                new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Loads one loan with the same mapping as loadLoans, or null when absent.
     */
    public TransactionRecord loadLoan(int id) {

        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM Loan WHERE IdLoan =" + String.valueOf(id);
        Cursor c = db.rawQuery(selectQuery, null);

        TransactionRecord loan = new TransactionRecord();

        if (c.moveToFirst()) {
            loan.setId(c.getInt(c.getColumnIndex("IdLoan")));
            loan.setTitle(c.getString(c.getColumnIndex("name")));
            loan.setAmount(c.getLong(c.getColumnIndex("Amount")));
            loan.setStatus(c.getInt(c.getColumnIndex("IdCategory")));
            loan.setType(c.getInt(c.getColumnIndex("IdAccount")));
            loan.setComments(c.getString(c.getColumnIndex("Comments")));
            loan.setCategory(c.getString(c.getColumnIndex("DateStore")));
            loan.setDate(c.getString(c.getColumnIndex("CodeLoan")));
        } else {
            loan = null;
        }

        c.close();
        db.close();
        return loan;
    }
}
