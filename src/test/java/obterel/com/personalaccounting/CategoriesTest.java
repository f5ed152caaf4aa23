package obterel.com.personalaccounting;

import static obterel.com.personalaccounting.Screens.db;
import static obterel.com.personalaccounting.Screens.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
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

import java.util.ArrayList;

import obterel.com.personalaccounting.groups.CategoryName;
import obterel.com.personalaccounting.orm.Category;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    private static list_category open(int type) {
        return Robolectric.buildActivity(list_category.class,
                new Intent().putExtra("typecategory", type)).setup().get();
    }

    private static int count(Activity screen) {
        return Screens.list(screen).getAdapter().getItemCount();
    }

    private static void search(Activity screen, String text) {
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery(text, false);
    }

    /** Types a name into the add/edit dialog on top and presses its save button. */
    private static Dialog save(String name) {
        return save(ShadowDialog.getLatestDialog(), name);
    }

    private static Dialog save(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.edtCategory)).setText(name);
        dialog.findViewById(R.id.btnSave).performClick();
        return dialog;
    }

    private static void use(String table, int categoryId) {
        ContentValues values = new ContentValues();
        values.put("IdCategory", categoryId);
        values.put("IdAccount", 1);
        db().getWritableDatabase().insert(table, null, values);
    }

    private static int tapForResult(Activity screen, int position, String key) {
        Screens.row(screen, position).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getIntExtra(key, -1);
    }

    @Test
    public void expenseCategoriesAreAddedWithAGlyphRenamedSearchedAndPicked() {
        list_category screen = open(0);
        int seeded = count(screen);
        screen.findViewById(R.id.ivAdd).performClick();
        Dialog add = save("");
        assertNotNull(((EditText) add.findViewById(R.id.edtCategory)).getError());
        assertEquals(seeded, count(screen));
        add.findViewById(R.id.ivLogo).performClick();
        RecyclerView glyphs = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rvListPic);
        glyphs.measure(0, 0);
        glyphs.layout(0, 0, 480, 2000);
        glyphs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item).performClick();
        ShadowLooper.idleMainLooper();
        save(add, "کتاب");

        assertEquals(seeded + 1, count(screen));
        ArrayList<Category> expenses = db().loadCategoriesByType(0);
        Category book = expenses.get(expenses.size() - 1);
        assertEquals("کتاب", book.getName());
        assertTrue(book.getTitleKey().startsWith("fa_"));

        Screens.row(screen, seeded).findViewById(R.id.ivAction).performClick();
        assertEquals("کتاب", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtCategory)).getText().toString());
        save("کتاب ها");
        assertEquals("کتاب ها", db().loadCategory(book.getId()).getName());

        search(screen, "کتاب");
        assertEquals(1, count(screen));
        assertEquals(book.getId(), tapForResult(screen, 0, "idcategory"));
    }

    @Test
    public void aCategoryInUseByAPersonEntryOrALoanStays() {
        list_category screen = open(1);
        int salary = db().loadCategoriesByType(1).get(0).getId();
        int other = db().loadCategoriesByType(1).get(1).getId();
        use("IncomeExpensePerson", salary);
        use("Loan", other);
        for (int i = 0; i < 2; i++) {
            Screens.row(screen, i).findViewById(R.id.ivAction).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
            yes();
            assertEquals("این گروه قابل حذف نیست", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(2, count(screen));

        screen.findViewById(R.id.ivAdd).performClick();
        save("هدیه");
        Screens.row(screen, 2).findViewById(R.id.ivAction).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        yes();
        assertEquals(2, db().loadCategoriesByType(1).size());
    }

    @Test
    public void personGroupsAreAddedRenamedDeletedWhileUnusedAndPicked() {
        list_category screen = open(4);
        assertEquals(1, count(screen));
        screen.findViewById(R.id.ivAdd).performClick();
        save("دوستان");
        assertEquals(2, count(screen));
        Screens.row(screen, 1).findViewById(R.id.ivAction).performClick();
        save("همکاران");
        CategoryName colleagues = db().loadGroupPersons().get(1);
        assertEquals("همکاران", colleagues.getName());

        ContentValues person = new ContentValues();
        person.put("name", "علی");
        person.put("IdGroupPerson", colleagues.getId());
        db().getWritableDatabase().insert("Person", null, person);
        Screens.row(screen, 1).findViewById(R.id.ivAction).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        yes();
        assertEquals("این گروه قابل حذف نیست", ShadowToast.getTextOfLatestToast());
        Screens.row(screen, 0).findViewById(R.id.ivAction).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        yes();
        assertEquals(1, count(screen));

        search(screen, "همکار");
        assertEquals(colleagues.getId(), tapForResult(screen, 0, "idGroupPerson"));
    }

    @Test
    public void bankTypesAreListedSearchedAndPicked() {
        list_category screen = open(3);
        assertEquals(View.GONE, screen.findViewById(R.id.ivAdd).getVisibility());
        assertEquals(6, count(screen));
        search(screen, "مل");
        assertEquals(2, count(screen));
        TextView second = (TextView) Screens.row(screen, 1).findViewById(R.id.tvCategory);
        assertEquals("ملت", second.getText().toString());
        assertEquals(db().searchBankTypes("ملت").get(0).getId(), tapForResult(screen, 1, "idBank"));
    }
}
