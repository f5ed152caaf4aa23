/*
 * Robolectric tests for list_category, whose mode comes from the typecategory extra: 0 expense and
 * 1 income categories, 3 bank types that can only be picked, 4 person groups. Small helpers drive
 * the add and edit dialog, delete with confirmation, mark a row as used with a bare SQL insert,
 * and tap a row to read the id it returns. Each test checks both the visible rows and the rows
 * read back through db().
 */
package obterel.com.personalaccounting;

import static obterel.com.personalaccounting.Screens.count;
import static obterel.com.personalaccounting.Screens.db;
import static obterel.com.personalaccounting.Screens.search;
import static obterel.com.personalaccounting.Screens.yes;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import obterel.com.personalaccounting.groups.CategoryName;
import obterel.com.personalaccounting.orm.Category;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    private static list_category open(int type) {
        return Robolectric.buildActivity(list_category.class,
                new Intent().putExtra("typecategory", type)).setup().get();
    }

    /**
     * Saves into the dialog shown most recently, which is the add or edit dialog just opened.
     */
    private static Dialog save(String name) {
        return save(ShadowDialog.getLatestDialog(), name);
    }

    private static Dialog save(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.edtCategory)).setText(name);
        dialog.findViewById(R.id.btnSave).performClick();
        return dialog;
    }

    /**
     * The row's action icon opens the edit dialog for that row; delete reuses it and confirms
     * through Screens.yes.
     */
    private static void edit(Activity screen, int position) {
        Screens.row(screen, position).findViewById(R.id.ivAction).performClick();
    }

    private static void delete(Activity screen, int position) {
        edit(screen, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        yes();
    }

    /**
     * Inserts a row with only the referencing column set, which is enough for the category or
     * group to count as used.
     */
    private static void use(String table, String column, int id) {
        db().getWritableDatabase().execSQL("insert into " + table + "(" + column + ") values (?)", new Object[]{id});
    }

    /**
     * Tapping a row in picker use finishes with the id under the given key; -1 means the key was
     * missing.
     */
    private static int tapForResult(Activity screen, int position, String key) {
        Screens.row(screen, position).performClick();
        return shadowOf(screen).getResultIntent().getIntExtra(key, -1);
    }

    @Test
    public void expenseCategoriesAreAddedWithAGlyphRenamedSearchedAndPicked() {
        list_category screen = open(0);
        int seeded = count(screen);
        screen.findViewById(R.id.ivAdd).performClick();
        // An empty name sets an error on the field and adds nothing.
        Dialog add = save("");
        assertNotNull(((EditText) add.findViewById(R.id.edtCategory)).getError());
        assertEquals(seeded, count(screen));
        add.findViewById(R.id.ivLogo).performClick();
        RecyclerView glyphs = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rvListPic);
        // The glyph grid needs a measure and layout pass before any view holder exists to click.
        glyphs.measure(0, 0);
        glyphs.layout(0, 0, 480, 2000);
        glyphs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item).performClick();
        // Lets the click's posted work run so the chosen glyph reaches the add dialog before
        // saving.
        ShadowLooper.idleMainLooper();
        save(add, "کتاب");

        assertEquals(seeded + 1, count(screen));
        // New categories come after the seeded ones, so index seeded is the one just added.
        Category book = db().loadCategoriesByType(0).get(seeded);
        assertTrue(book.getTitleKey().startsWith("fa_"));
        // The next one added without a pick gets the default glyph, not the one picked before.
        screen.findViewById(R.id.ivAdd).performClick();
        save("قلم");
        assertEquals("fa_picture_o", db().loadCategoriesByType(0).get(seeded + 1).getTitleKey());

        edit(screen, seeded);
        save("کتاب ها");
        assertEquals("کتاب ها", db().loadCategory(book.getId()).getName());

        // Reads the row's glyph before searching, to check that the filtered row shows the same
        // glyph.
        String glyph = ((TextView) Screens.row(screen, seeded).findViewById(R.id.ivLogo)).getText().toString();
        search(screen, "کتاب");
        assertEquals(1, count(screen));
        assertEquals(glyph, ((TextView) Screens.row(screen, 0).findViewById(R.id.ivLogo)).getText().toString());
        assertEquals(book.getId(), tapForResult(screen, 0, "idcategory"));
        // Renaming or deleting a searched row keeps the list to the search.
        edit(screen, 0);
        save("کتاب درسی");
        assertEquals(1, count(screen));
        assertEquals("کتاب درسی", Screens.text(Screens.row(screen, 0), R.id.tvCategory));
        delete(screen, 0);
        assertEquals(0, count(screen));
    }

    @Test
    public void aCategoryInUseByAPersonEntryOrALoanStays() {
        list_category screen = open(1);
        // Two seeded income categories, one used by a person entry and one by a loan; neither may
        // be deleted.
        int salary = db().loadCategoriesByType(1).get(0).getId();
        int other = db().loadCategoriesByType(1).get(1).getId();
        use("IncomeExpensePerson", "IdCategory", salary);
        use("Loan", "IdCategory", other);
        for (int i = 0; i < 2; i++) {
            delete(screen, i);
            assertEquals("این گروه قابل حذف نیست", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(2, count(screen));

        screen.findViewById(R.id.ivAdd).performClick();
        save("هدیه");
        // A fresh, unused category deletes normally, bringing the count back to the two seeded
        // ones.
        delete(screen, 2);
        assertEquals(2, db().loadCategoriesByType(1).size());
    }

    @Test
    public void personGroupsAreAddedRenamedDeletedWhileUnusedAndPicked() {
        list_category screen = open(4);
        // One person group is seeded.
        assertEquals(1, count(screen));
        screen.findViewById(R.id.ivAdd).performClick();
        save("دوستان");
        edit(screen, 1);
        save("همکاران");
        CategoryName colleagues = db().loadGroupPersons().get(1);
        assertEquals("همکاران", colleagues.getName());

        // A Person row in the group blocks its deletion, while the unused seeded group at row 0 is
        // removed.
        use("Person", "IdGroupPerson", colleagues.getId());
        delete(screen, 1);
        assertEquals("این گروه قابل حذف نیست", ShadowToast.getTextOfLatestToast());
        delete(screen, 0);
        assertEquals(1, count(screen));

        // Renaming or deleting a searched row keeps the list to the search.
        screen.findViewById(R.id.ivAdd).performClick();
        save("دوستان");
        search(screen, "همکار");
        edit(screen, 0);
        save("همکاران اداره");
        assertEquals(1, count(screen));
        assertEquals("همکاران اداره", Screens.text(Screens.row(screen, 0), R.id.tvCategory));
        search(screen, "دوست");
        delete(screen, 0);
        assertEquals(0, count(screen));
        // Deleting while filtered removed only the matched group from the database.
        assertEquals(1, db().loadGroupPersons().size());

        search(screen, "همکار");
        assertEquals(colleagues.getId(), tapForResult(screen, 0, "idGroupPerson"));
    }

    @Test
    public void bankTypesAreListedSearchedAndPicked() {
        list_category screen = open(3);
        // Bank types are fixed, so the add button is hidden; six are seeded and the search keeps
        // two.
        assertEquals(View.GONE, screen.findViewById(R.id.ivAdd).getVisibility());
        assertEquals(6, count(screen));
        search(screen, "مل");
        assertEquals(2, count(screen));
        // Row 1 of the filtered list is checked against the first bank type that a search for the
        // full name returns.
        assertEquals(db().searchBankTypes("ملت").get(0).getId(), tapForResult(screen, 1, "idBank"));
    }
}
