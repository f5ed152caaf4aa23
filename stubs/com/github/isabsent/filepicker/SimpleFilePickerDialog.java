// Stand-in for the folder-picker library com.github.isabsent.filepicker, which no registry here serves: a plain dialog that walks folders and hands back the chosen one.
package com.github.isabsent.filepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class SimpleFilePickerDialog extends DialogFragment {

    public static final String SELECTED_SINGLE_PATH = "simpleListDialogselectedSinglePath";

    private static final String PATH = "path";
    private static final String MODE = "mode";
    private static final String TITLE = "title";
    private static final String NEUT = "neut";
    private static final String POS = "pos";
    private static final String NEG = "neg";
    private static final String FILTERABLE = "filterable";
    private static final String FILTER_CASE_SENSITIVE = "filterCaseSensitive";

    public enum CompositeMode {
        FOLDER_ONLY_DIRECT_CHOICE_IMMEDIATE,
        FOLDER_ONLY_SINGLE_CHOICE
    }

    public interface InteractionListenerInt {
        void showListItemDialog(int titleResId, String folderPath, CompositeMode mode, String dialogTag);

        boolean onResult(String dialogTag, int which, Bundle extras);
    }

    public interface InteractionListenerString {
        void showListItemDialog(String title, String folderPath, CompositeMode mode, String dialogTag);

        boolean onResult(String dialogTag, int which, Bundle extras);
    }

    private final List<String> folderNames = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static SimpleFilePickerDialog build(String folderPath, CompositeMode mode) {
        SimpleFilePickerDialog dialog = new SimpleFilePickerDialog();
        Bundle args = new Bundle();
        args.putString(PATH, folderPath);
        args.putString(MODE, mode.name());
        dialog.setArguments(args);
        return dialog;
    }

    public SimpleFilePickerDialog title(String title) {
        getArguments().putString(TITLE, title);
        return this;
    }

    public SimpleFilePickerDialog neut(String label) {
        getArguments().putString(NEUT, label);
        return this;
    }

    public SimpleFilePickerDialog pos(String label) {
        getArguments().putString(POS, label);
        return this;
    }

    public SimpleFilePickerDialog neg(String label) {
        getArguments().putString(NEG, label);
        return this;
    }

    /**
     * The filter flags are only stored in the arguments, and this stub never reads them or shows a
     * filter field. The library's filterable dialogs let the user narrow the list by typing.
     */
    public SimpleFilePickerDialog filterable(boolean filterable, boolean caseSensitive) {
        getArguments().putBoolean(FILTERABLE, filterable);
        getArguments().putBoolean(FILTER_CASE_SENSITIVE, caseSensitive);
        return this;
    }

    public void show(FragmentActivity activity, String dialogTag) {
        show(activity.getSupportFragmentManager(), dialogTag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, folderNames);
        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(folderNames.get(position)));
        listFolders();

        String title = args.getString(TITLE);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title != null ? title : args.getString(PATH))
                .setView(list)
                .setNeutralButton(args.getString(NEUT, "Up"), null)
                .setPositiveButton(args.getString(POS, "Choose"), null)
                .setNegativeButton(args.getString(NEG, "Open"), null)
                .create();
        // Set the button listeners here so that navigating does not close the dialog.
        dialog.setOnShowListener(d -> {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> {
                File parent = new File(getArguments().getString(PATH)).getParentFile();
                if (parent != null) {
                    navigate(parent.getAbsolutePath());
                }
            });
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
                if (!folderNames.isEmpty()) {
                    open(folderNames.get(0));
                }
            });
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> choose());
        });
        return dialog;
    }

    private void open(String folderName) {
        navigate(new File(getArguments().getString(PATH), folderName).getAbsolutePath());
    }

    private void navigate(String path) {
        getArguments().putString(PATH, path);
        listFolders();
        getDialog().setTitle(path);
    }

    /** Fills the list with the names of the folders directly under the current path, sorted. */
    private void listFolders() {
        folderNames.clear();
        File[] folders = new File(getArguments().getString(PATH)).listFiles(File::isDirectory);
        if (folders != null) {
            Arrays.sort(folders, Comparator.comparing(File::getName));
            for (File folder : folders) {
                folderNames.add(folder.getName());
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void choose() {
        Bundle extras = new Bundle();
        extras.putString(SELECTED_SINGLE_PATH, new File(getArguments().getString(PATH)).getAbsolutePath());
        if (getActivity() instanceof InteractionListenerString) {
            ((InteractionListenerString) getActivity()).onResult(getTag(), DialogInterface.BUTTON_POSITIVE, extras);
        } else if (getActivity() instanceof InteractionListenerInt) {
            ((InteractionListenerInt) getActivity()).onResult(getTag(), DialogInterface.BUTTON_POSITIVE, extras);
        }
        dismiss();
    }
}
