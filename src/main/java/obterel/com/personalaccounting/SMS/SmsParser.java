/*
 * Reads bank transaction SMS from the device inbox and turns matching messages into SmsItem
 * records with a summed amount. The constructor loads per-bank rules from a JSON asset; each rule
 * lists sender numbers and transaction types with regexes for date, account, amount and time.
 * findMessages queries the inbox, picks a rule by sender through findRuleForSender and filters by
 * recorded state through the database helper. It then calls parseSms, which tries each transaction
 * type and keeps the first that passes every scored check. extractMatch and extractMatchOrZero
 * apply the rule regexes to the message text.
 */
package obterel.com.personalaccounting.SMS;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obterel.com.personalaccounting.SMS.model.BankMessage;
import obterel.com.personalaccounting.SMS.model.FieldPattern;
import obterel.com.personalaccounting.SMS.model.SmsResult;
import obterel.com.personalaccounting.SMS.model.TransactionType;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.BankItem;

public class SmsParser {

    // retrieve and read rules from json asset file
    private Context context;
    /**
     * Used to test whether an SMS id already has a stored record and to load the account chosen by
     * id.
     */
    private AccountingDbHelper dataStore;

    public SmsParser(Context c) {
        this.context = c;
        this.dataStore = new AccountingDbHelper(c);
        // Rules are loaded once per instance, so a changed asset is seen only by a new SmsParser.
        rules = loadRules();
    }
    /**
     * Reads the whole rules asset as UTF-8 text. On an IOException it prints the trace and returns
     * null.
     */
    public String readRulesJson() {
        String json = null;
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open("test1.json");
            int size = is.available();
            byte[] bytes = new byte[size];
            is.read(bytes);
            is.close();
            json = new String(bytes, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }
    public String extractMatch(String regex, String txt) {
        // Collapses doubled backslashes left in the JSON text, so a pattern held as two
        // backslashes before d compiles as the digit class \d.
        regex = regex.replace("\\\\", "\\");
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(txt);

        // Only the first match is used, as the whole matched text, and null means the field was
        // not found. An invalid pattern throws PatternSyntaxException to the caller.
        if (matcher.find())
            return (matcher.group(0));
        return (null);
    }

    /**
     * The date bounds are compared with the inbox date column, which holds milliseconds since the
     * epoch, and are joined into the selection text. msg is bound as a LIKE argument, so an empty
     * msg matches every body. The result holds null messages when the range has no rows or any
     * step throws; after a throw, total keeps what was summed before it.
     */
    public SmsResult findMessages(boolean recorded, String fromDate, String toDate, int type, int accountId, String msg) {
        ArrayList<SmsItem> items = new ArrayList<>();
        SmsResult result = new SmsResult();
        long total = 0;
        Cursor smsCurser = null;
        try {
            Uri smsUri = Uri.parse("content://sms/inbox");
            smsCurser = context.getContentResolver().query(smsUri, null, " date >= " + fromDate + " and date <=" + toDate + " and body Like ?", new String[]{"%" + msg + "%"},
                    "date COLLATE LOCALIZED DESC");
            // Rows come newest first, and a cursor with no rows yields null messages rather than
            // an empty list.
            if (smsCurser.moveToFirst()) {
                do {
                    SmsItem item = null;
                    // Messages from senders with no rule are skipped without parsing.
                    BankMessage rule = findRuleForSender(smsCurser.getString(smsCurser.getColumnIndex("address")));
                    BankItem account = null;
                    // An accountId of -1 means no account filter. Otherwise the account is loaded
                    // again for each row.
                    if (accountId != -1)
                        account = dataStore.loadBankType(accountId);
                    if (rule != null) {
                        // Keeps only messages whose stored-record state equals recorded: already
                        // recorded ones when true, unrecorded ones when false.
                        if (dataStore.hasSmsRecord(smsCurser.getInt(smsCurser.getColumnIndex("_id"))) == recorded) {
                            int id = smsCurser.getInt(smsCurser.getColumnIndex("_id"));
                            // A parse error in one message is swallowed, so the scan goes on with
                            // the next row.
                            try {
                                item = parseSms(rule, smsCurser.getString(smsCurser.getColumnIndex("body")));
                            } catch (Exception e) {
                            }
                            if(item!= null) {
                                // A type of -1 accepts every transaction type.
                                if((type == -1) || (item.getType() == type)) {
                                    if(account != null){
                                        // Keeps an item when its extracted account number contains
                                        // the stored account's name. For example, account number
                                        // 1234-5678 passes for the name 5678.
                                        if(item.getAccountNumber().contains(account.getName())){
                                            item.setSmsId(id);
                                            items.add(item);
                                            // The total adds the amount. For example,
                                            // "1,250,000" becomes 1250000. An amount that
                                            // Long.valueOf cannot parse throws, and the outer
                                            // catch ends the scan.
                                            total += Long.valueOf(item.getAmount().replace(",", ""));
                                        }
                                    } else {
                                        item.setSmsId(id);
                                        items.add(item);
                                        total += Long.valueOf(item.getAmount().replace(",", ""));
                                    }
                                }
                            }
                        }
                    }
                } while (smsCurser.moveToNext());
            } else {
                items = null;
                total = 0;
            }
        } catch (Exception e) {
            // Any failure, such as an unparsable amount or a missing column, discards the whole
            // list.
            items = null;
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (smsCurser != null)
                smsCurser.close();
        }
        result.setMessages(items);
        result.setTotal(total);
        return result;
    }

    /**
     * Strips the +98 prefix, then for each rule number compares only as many trailing sender
     * digits as that number has. For example, sender +989121234567 becomes 9121234567; against the
     * 7-digit number 1234567 it is cut to 1234567 and matches. A sender shorter than the number
     * matches when the number contains it. The first matching rule in file order wins, and a null
     * sender throws.
     */
    public BankMessage findRuleForSender(String sender) {
        sender = sender.replace("+98","").trim();
        for (BankMessage bank : rules) {
            for (String number : bank.getNumbers()) {
                try {
                    // compare only the trailing digits of the sender
                    int digitCount = number.replace("+98","").trim().length();
                    String senderDigits = sender;
                    if (sender.length() > digitCount)
                        senderDigits = sender.substring(sender.length() - digitCount);
                    // Reassigns only the loop variable, so the rule's stored numbers keep their
                    // prefix.
                    number = number.replace("+98","").trim();
                    if (number.contains(senderDigits)) {
                        return (bank);
                    }
                } catch (Exception e) {
                }
            }
        }
        return (null);
    }

    /**
     * Tries the rule's transaction types in order and returns the first item that passes all five
     * checks, or null. Each try starts with a fresh item, so fields from a failed type never carry
     * into the next.
     */
    public SmsItem parseSms(BankMessage rule, String msg) {
        SmsItem item;
        int correctness;
        for (TransactionType t : rule.getTransactionTypes()) {
            msg = msg.replaceAll("\n", " \n ");
            String bankName = rule.getName();
            correctness = 0;
            item = new SmsItem();
            // A field whose regex finds nothing stays unset on the item and adds no point.
            String date = extractMatch(t.getDatePattern().getRegex(), msg);
            //region Date
            if (date != null) {
                item.setDate(date);
                correctness++;
            }
            //endregion
            String account = extractMatch(t.getAccountPattern().getRegex(), msg);
            if (account != null) {
                item.setAccountNumber(account);
                correctness++;
            }
            String amount = extractMatch(t.getAmountPattern().getRegex(), msg);
            if (amount != null) {
                if ("ریال".equals("ریال"))
                    item.setAmount(amount);
                else {
                    String noComma = amount.replace(",", "");
                    item.setAmount(noComma.substring(0, noComma.length() - 1));
                }
                correctness++;
            }
            // Stock reuses the amount regex but takes the second match. With amounts 1,000 and
            // 5,000 in the text it is 5,000; with one amount it is "0"; with none it is null.
            item.setStock(extractMatchOrZero(t.getAmountPattern().getRegex(), msg));
            String senderApp = extractMatch(t.getSenderPattern().getRegex(), msg);
            if (senderApp != null) {
                item.setSender(senderApp);
                correctness++;
            }
            // The type point needs the type name to equal one of two literals and the message to
            // hold a keyword; for the first literal a plus sign in the text also counts. Any other
            // type name never scores, so that type is never accepted.
            if(t.getTypeName().equals("واریز")){
                if(msg.contains("وار") || msg.contains("+")){
                    item.setType(t.getType());
                    correctness++;
                }
            } else if (t.getTypeName().equals("برداشت")){
                if(msg.equals("بردار") && (!msg.contains("وار"))){
                    item.setType(t.getType());
                    correctness++;
                } else {
                    if(msg.contains("برداشت")){
                        item.setType(t.getType());
                        correctness++;
                    }
                }
            }

            // The comment receives the newline-padded text, not the raw SMS body.
            item.setComment(msg);
            item.setBankName(bankName);
            // There are five checks (date, account, amount, sender, type
            // keyword), so the > 4 test below passes only when all five hit.
            item.setScore(correctness);
            item.setBody("شرح");
            // accept the first transaction type that matched enough fields
            if (item.getScore() > 4) {
                return (item);
            }
        }

        return (null);
    }

    // returns the second match, "0" when there is only one, null when there is none
    public String extractMatchOrZero(String regex, String txt) {
        regex = regex.replace("\\\\", "\\");
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(txt);

        // The first find only shows that a match exists; the second moves past it to the next one.
        if (matcher.find()) {
            if (matcher.find()) {
                return (matcher.group(0));
            }
            return ("0");
        } else {
            return (null);
        }
    }

    /**
     * Filled by the constructor from loadRules and read by findRuleForSender. An unreadable or
     * malformed asset leaves it empty or only partly filled.
     */
    ArrayList<BankMessage> rules;

    /**
     * Expects a JSON array of bank objects with Name, Numbers and TransactionTypes. Each type
     * needs Type, TypeName, Template and Amount, AccountNumber, Date and Time objects, each with
     * Regex, Format, AfterChar and BeforeChar. A bank is added only after all its types parse, so
     * a JSONException keeps the banks read before it and drops the rest.
     */
    public ArrayList<BankMessage> loadRules() {
        JSONObject jsonObject;
        // This local list shadows the field, and the constructor assigns the returned list to it.
        ArrayList<BankMessage> rules = new ArrayList<>();
        try {
            JSONArray rulesJson = new JSONArray(readRulesJson());

            for (int i = 0; i < rulesJson.length(); i++) {
                BankMessage bankMessage = new BankMessage();
                jsonObject = rulesJson.getJSONObject(i);
                bankMessage.setName(jsonObject.getString("Name"));
                JSONArray numberJson = jsonObject.getJSONArray("Numbers");
                String[] numbers = new String[numberJson.length()];
                for (int n = 0; n < numberJson.length(); n++) {
                    numbers[n] = numberJson.getString(n);
                }
                bankMessage.setNumbers(numbers);
                JSONArray types = jsonObject.getJSONArray("TransactionTypes");
                List<TransactionType> ruleTypes = new ArrayList<>();
                for (int j = 0; j < types.length(); j++) {
                    TransactionType transactionType = new TransactionType();
                    JSONObject typeObject = types.getJSONObject(j);
                    transactionType.setType(typeObject.getInt("Type"));
                    transactionType.setTypeName(typeObject.getString("TypeName"));
                    transactionType.setTemplate(typeObject.getString("Template"));
                    FieldPattern amountPatter = new FieldPattern(typeObject.getJSONObject("Amount").getString("Regex"),
                            typeObject.getJSONObject("Amount").getString("Format"));
                    amountPatter.setAfterChar(typeObject.getJSONObject("Amount").getInt("AfterChar"));
                    amountPatter.setBeforeChar(typeObject.getJSONObject("Amount").getInt("BeforeChar"));
                    transactionType.setAmountPattern(amountPatter);
                    FieldPattern accountPattern = new FieldPattern(typeObject.getJSONObject("AccountNumber").getString("Regex"),
                            typeObject.getJSONObject("AccountNumber").getString("Format"));
                    accountPattern.setAfterChar(typeObject.getJSONObject("AccountNumber").getInt("AfterChar"));
                    accountPattern.setBeforeChar(typeObject.getJSONObject("AccountNumber").getInt("BeforeChar"));
                    transactionType.setAccountPattern(accountPattern);
                    FieldPattern datePattern = new FieldPattern(typeObject.getJSONObject("Date").getString("Regex"),
                            typeObject.getJSONObject("Date").getString("Format"));
                    datePattern.setAfterChar(typeObject.getJSONObject("Date").getInt("AfterChar"));
                    datePattern.setBeforeChar(typeObject.getJSONObject("Date").getInt("BeforeChar"));
                    transactionType.setDatePattern(datePattern);
                    FieldPattern timePattern = new FieldPattern(typeObject.getJSONObject("Time").getString("Regex"),
                            typeObject.getJSONObject("Time").getString("Format"));
                    timePattern.setAfterChar(typeObject.getJSONObject("Time").getInt("AfterChar"));
                    timePattern.setBeforeChar(typeObject.getJSONObject("Time").getInt("BeforeChar"));
                    transactionType.setTimePattern(timePattern);

                    ruleTypes.add(transactionType);
                }
                bankMessage.setTransactionTypes(ruleTypes);
                rules.add(bankMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return (rules);
    }
}
