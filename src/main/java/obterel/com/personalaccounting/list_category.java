/*
 * Manages one kind of lookup list, chosen by the "typecategory" extra: expense or income
 * categories, banks, or person groups. onCreate reads the type before building the toolbar and
 * then creates just one of three adapters, so every later use of an adapter is guarded by the same
 * type checks. Expense and income categories are added through a dialog with an icon picker, and
 * groups through a simpler dialog with no icon. Banks are read-only and shown in a three-column
 * grid. The search box filters whichever adapter is active, and saving a category sets dataChanged
 * so the back key returns RESULT_OK.
 */
package obterel.com.personalaccounting;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import java.lang.reflect.Field;

import obterel.com.personalaccounting.Utils.FontAswoneTextView;
import obterel.com.personalaccounting.groups.CategoryName;
import obterel.com.personalaccounting.orm.AccountingDbHelper;
import obterel.com.personalaccounting.orm.BankAdapter;
import obterel.com.personalaccounting.orm.Category;
import obterel.com.personalaccounting.orm.CategoryAdapter;
import obterel.com.personalaccounting.orm.CategoryAdapter2;
import obterel.com.personalaccounting.orm.FButton;
import obterel.com.personalaccounting.orm.RecyclerViewEmptySupport;

public class list_category extends android.support.v7.app.AppCompatActivity {
    // 0 = expense, 1 = income, 3 = banks, 4 = person groups
    private int categoryType;
    /**
     * Set after a category is saved and reported by onBackPressed.
     */
    boolean dataChanged = false;
    /**
     * Only one of the three adapters below is non-null, depending on categoryType.
     */
    private BankAdapter bankAdapter;
    private RecyclerViewEmptySupport recyclerView;
    private AccountingDbHelper dataHelper;
    private CategoryAdapter typeAdapter;
    private CategoryAdapter2 groupAdapter;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_list_category);
        // Groups get a fixed literal title. The chain below replaces the default title for types
        // 3, 0 and 1, and any other type keeps R.string.title_activity_list_category.
        if (categoryType == 4) {
            getSupportActionBar().setTitle("\u06af\u0631\u0648\u0647 \u0627\u0634\u062e\u0627\u0635");
        }
        if (categoryType == 3)
            getSupportActionBar().setTitle(R.string.title_banks);
        else if (categoryType == 0)
            getSupportActionBar().setTitle(R.string.title_activity_list_category_expense);
        else if (categoryType == 1)
            getSupportActionBar().setTitle(R.string.title_activity_list_category_income);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Colouring the status bar needs API 21.
            window.setStatusBarColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Icon for the category being added. Each press of the add button resets it to the default
     * icon, a pick in the icon picker replaces it, and the save button reads it.
     */
    String iconName;
    int iconResId;

    @Override
    public void onBackPressed() {
        if (dataChanged)
            setResult(RESULT_OK);
        // typeAdapter is only created for types other than 3 and 4, so the type check must come
        // first to keep its changed flag from being read on a null adapter.
        if (categoryType != 3 && categoryType != 4 && typeAdapter.changed)
            setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_category);
        // Read before setupToolbar, which chooses the title from it.
        categoryType = getIntent().getIntExtra("typecategory", 0);
        setupToolbar();
        dataHelper = new AccountingDbHelper(this);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.ivAdd);

        recyclerView = (RecyclerViewEmptySupport) findViewById(R.id.list1);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setEmptyView(findViewById(R.id.tvEmptyMsg));
        // Each branch creates only its own adapter and wires the add button for that type.
        if (categoryType == 4) {
            groupAdapter = new CategoryAdapter2(this);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The group dialog reuses the add_category layout with the icon hidden, so a
                    // group holds only a name.
                    final Dialog dialog = new Dialog(list_category.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.add_category);
                    FButton btnDelete = (FButton) dialog.findViewById(R.id.btnDelete);
                    btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In this layout the delete button only closes the dialog, without
                            // saving.
                            dialog.dismiss();
                        }
                    });

                    FontAswoneTextView ivLogo = (FontAswoneTextView) dialog.findViewById(R.id.ivLogo);
                    ivLogo.setVisibility(View.GONE);

                    final EditText edtCategory = (EditText) dialog.findViewById(R.id.edtCategory);
                    final FButton btnSave = (FButton) dialog.findViewById(R.id.btnSave);
                    btnSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CategoryName categoryName;
                            if (edtCategory.getText().length() == 0) {
                                // A single-space error marks the field with the error icon but
                                // shows no message, and nothing is saved.
                                edtCategory.setError(" ");
                            } else {
                                categoryName = new CategoryName();
                                categoryName.setName(edtCategory.getText().toString());
                                dataHelper.insertGroupPerson(categoryName);
                                // An empty search reloads the whole group list, so the new group
                                // appears.
                                groupAdapter.search("");
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }
            });
            recyclerView.setAdapter(groupAdapter);
        } else if (categoryType == 3) {
            bankAdapter = new BankAdapter(this);
            // Banks have no add button and are laid out three to a row.
            fab.setVisibility(View.GONE);
            gridLayoutManager.setSpanCount(3);
            recyclerView.setAdapter(bankAdapter);
        } else {
            typeAdapter = new CategoryAdapter(this, categoryType);
            recyclerView.setAdapter(typeAdapter);
            fab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Default icon for a new category
                    Field[] fields = R.string.class.getDeclaredFields();
                    // Scans the generated R.string fields for fa_picture_o and takes its resource
                    // id and name as the icon. If no field matches, the values left from the
                    // previous dialog stay.
                    for (int i = 0; i < fields.length; i++) {
                        if (fields[i].getName().equals("fa_picture_o")) {
                            iconResId = getResources().getIdentifier(fields[i].getName(), "string", getPackageName());
                            iconName = fields[i].getName();
                            break;
                        }
                    }
                    final Dialog dialog = new Dialog(list_category.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.add_category);
                    FButton btnDelete = (FButton) dialog.findViewById(R.id.btnDelete);
                    btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    final FontAswoneTextView ivLogo = (FontAswoneTextView) dialog.findViewById(R.id.ivLogo);
                    ivLogo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Dialog dialogIcons = new Dialog(list_category.this);
                            dialogIcons.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogIcons.setContentView(R.layout.dialog_select_fontaswone);
                            // Copies the picker dialog's window attributes and widens it to the
                            // full screen width, with its height fitted to its content.
                            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                            layoutParams.copyFrom(dialogIcons.getWindow().getAttributes());
                            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            dialogIcons.getWindow().setAttributes(layoutParams);
                            final RecyclerView rvListPic = (RecyclerView) dialogIcons.findViewById(R.id.rvListPic);
                            // Six icons per row.
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(list_category.this, 6);
                            // The adapter receives the current icon id and the picker dialog; its
                            // selection is read back after the dialog is dismissed.
                            final IconFontAdapter iconAdapter = new IconFontAdapter(list_category.this, iconResId, dialogIcons);
                            rvListPic.setLayoutManager(gridLayoutManager);
                            rvListPic.setItemAnimator(new DefaultItemAnimator());
                            rvListPic.setAdapter(iconAdapter);
                            dialogIcons.show();
                            // The selection is read when the picker closes. A selectedResId of 0
                            // counts as no pick and keeps the current icon.
                            dialogIcons.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (iconAdapter.selectedResId != 0) {
                                        ivLogo.setText(getResources().getString(iconAdapter.selectedResId));
                                        iconResId = iconAdapter.selectedResId;
                                        // selectedPosition indexes fieldNames, giving the resource
                                        // name that is stored as the category's title key.
                                        iconName = iconAdapter.fieldNames.get(iconAdapter.selectedPosition);
                                    }
                                }
                            });
                        }
                    });
                    final EditText edtCategory = (EditText) dialog.findViewById(R.id.edtCategory);
                    final FButton btnSave = (FButton) dialog.findViewById(R.id.btnSave);
                    btnSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Category category;
                            if (edtCategory.getText().length() == 0) {
                                edtCategory.setError(" ");
                            } else {
                                category = new Category();
                                // The list type is stored as the parent id, and the reload below
                                // uses the same value, so the new row appears in this list.
                                category.setParentId(categoryType);
                                category.setName(edtCategory.getText().toString());
                                // iconName is the picked icon's name, or the default icon's
                                // name when none was picked in this dialog.
                                category.setTitleKey(iconName);
                                dataHelper.insertCategory(category);
                                typeAdapter.reload(categoryType);
                                dataChanged = true;
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(android.R.color.white));
        searchEditText.setHintTextColor(getResources().getColor(android.R.color.white));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Each branch wires search to the adapter that onCreate created for this type.
        if (categoryType == 4) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    if (newText.length() > 0) {
                        // Both branches pass the query text on, and a cleared query reloads the
                        // full group list through an empty search.
                        groupAdapter.search((newText));
                    } else {
                        groupAdapter.search("");
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }
            });
        } else if (categoryType != 3)
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    if (newText.length() > 0) {
                        // A non-empty query filters within the current type, and clearing it
                        // reloads that type's full list.
                        typeAdapter.filter(newText, categoryType);
                    } else {
                        typeAdapter.reload(categoryType);
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }
            });
        else
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    if (newText.length() > 0) {
                        // Banks follow the same pattern: filter on text, and reload the full list
                        // when the query is cleared.
                        bankAdapter.filter(newText);
                    } else
                        bankAdapter.reload();
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }
            });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Unlike onBackPressed, the up button finishes without setting RESULT_OK.
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
