/*
 * Takes over only the paste menu action. It reads the first clip item's text, passes it through
 * SmileUtils so emoji keys become image spans, and writes the result over the current selection.
 * Any other action, and a clip without text, falls through to the default EditText handling.
 */
package com.dravevex.guardian.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dravevex.guardian.tools.SmileUtils;

/**
 * Chat input: pasted text (e.g. a copied message) shows its emoji keys as emoji images again.
 */
public class PasteEditText extends EditText {

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
                String text = clip.getItemAt(0).getText().toString();
                Editable editable = getEditableText();
                // Selection bounds may be -1 when there is no cursor, so both are clamped to 0.
                // The min/max then orders them, so a backwards selection (start after end) still
                // replaces the right range.
                int start = Math.max(getSelectionStart(), 0);
                int end = Math.max(getSelectionEnd(), 0);
                editable.replace(Math.min(start, end), Math.max(start, end),
                        SmileUtils.getInstance().getSmiledText(getContext(), text));
                // Returning true stops the platform's own paste from also running.
                return true;
            }
        }
        return super.onTextContextMenuItem(id);
    }
}
