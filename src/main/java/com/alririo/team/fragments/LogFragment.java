/*
 * Shows and manages a plain-text log kept as one string preference under "LOGS". setLog appends
 * entries, getLogs reads them back, and the screen lets the user copy or clear them.
 */
package com.alririo.team.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alririo.team.R;
import com.alririo.team.utils.PreferencesUtils;

public class LogFragment extends Fragment {

    public static final String FRAGMENT_NAME = "LogFragment";

    private View LogFragmentView;
    private EditText logEditText;
    private Button btnCopyLogs, btnClearLogs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogFragmentView = inflater.inflate(R.layout.fragment_log, container, false);
        initVariables();
        return LogFragmentView;
    }

    private void initVariables() {
        logEditText = LogFragmentView.findViewById(R.id.et_logs_data);
        btnCopyLogs = LogFragmentView.findViewById(R.id.btn_copy);
        btnClearLogs = LogFragmentView.findViewById(R.id.btn_clear);
        // The field is filled once when the view is built, so later entries appear only after the
        // screen is reopened.
        logEditText.setText(getLogs());

        btnClearLogs.setOnClickListener(view -> {
            // Removing the preference makes getLogs return its "" default.
            PreferencesUtils.removeSinglePref("LOGS");
            logEditText.setText("");
        });

        btnCopyLogs.setOnClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the stored log rather than the text field, so edits made in the field are not
            // copied.
            ClipData clip = ClipData.newPlainText("label", getLogs());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(requireContext(), "Copied to clipboard!", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Appends "tag => log" and a newline, rewriting the whole string. For example, setLog("VPN",
     * "up") on an empty log stores "VPN => up\n".
     */
    public static void setLog(String tag, String log) {
        PreferencesUtils.setStringSinglePref("LOGS",
                PreferencesUtils.getStringSinglePrefs("LOGS", "") + tag + " => " + log + "\n");
    }

    public static String getLogs() {
        return PreferencesUtils.getStringSinglePrefs("LOGS", "");
    }

}
