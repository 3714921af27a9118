/*
 * Multi-entry text field that turns typed or picked participants into chips and keeps a matching
 * list of Participant objects. Typed text is split on spaces, and each finished token must be
 * valid before filtering or chip building goes ahead: a phone number or email (only when externals
 * are allowed), a _SPACE_-encoded name, or empty. Filter requests are debounced through a Handler.
 * createChips rebuilds the whole text as image spans paired with clickable spans whose click
 * removes the chip and its participant. A wrapped InputConnection routes backspace to those
 * clickable spans, so a chip is deleted as a unit.
 */
package com.evrizo.mobile.android.conference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DelayAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView implements AdapterView.OnItemClickListener {

    /**
     * Matching is whole-token (matches()). The first alternative accepts an optional +country
     * part, an optional bracketed area code and a digit/separator body; the second accepts a bare
     * 2–3 digit string. For example "555-1234" and "+44.20.7946" fit the first alternative, and
     * "42" fits the second.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile(
            // sdd = space, dot, or dash
            // condidate 1
            "((\\+[0-9]+[\\- \\.]*)?" // +<digits><sdd>*
                    + "(1?[ ]*\\([0-9]+\\)[\\- \\.]*)?" // 1? *(<digits>)<sdd>*
                    + "([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9]))"
                    // <digit><digit|sdd>+<digit> --
                    // condidate 2
                    + "|([0-9]{2,3})" // 2-3 digits
    );
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    /**
     * Matches any token that contains the literal _SPACE_ marker. Participant.toString replaces
     * spaces with this marker, so a multi-word name stays one token when the text is split on
     * spaces.
     */
    public static final Pattern SPACE_PATTERN = Pattern.compile("([\\s\\S]*_SPACE_[\\s\\S]*)");
    private ProgressBar loadingIndicator;
    /**
     * Debounce delay in milliseconds; setAutoCompleteDelay can change it.
     */
    private int autoCompleteDelay = 600;
    /**
     * Delivers the debounced filter request, with the text in msg.obj. The spinner is shown only
     * for non-empty text, and then the superclass filtering runs directly, skipping this class's
     * validating override.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (loadingIndicator != null && !TextUtils.isEmpty((CharSequence) msg.obj)) {
                loadingIndicator.setVisibility(View.VISIBLE);
            }
            DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    /**
     * Participants in chip order. createChips reuses the entry at a token's index when one exists,
     * and a chip's click handler removes its own entry.
     */
    private ArrayList<Participant> participants = new ArrayList<Participant>();
    /**
     * When false, phone and email tokens fail isValidEntry, so only _SPACE_ names and empty tokens
     * count as valid.
     */
    private boolean acceptExternals = false;
    private ParticipantCountListener countListener = null;

    public interface ParticipantCountListener {
        void onCountChanged(int count);
    }

    public void setCountListener(ParticipantCountListener listener) {
        this.countListener = listener;
    }

    public void setLoadingVisible(boolean isVisible) {
        loadingIndicator.setVisibility(isVisible ? View.VISIBLE :View.GONE);
    }

    /**
     * Clears both the list and the text, and the count listener then receives 0.
     */
    public void clearParticipants() {
        participants.clear();
        setText("");
        notifyCountChanged();
    }

    public DelayAutoCompleteTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public DelayAutoCompleteTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    public DelayAutoCompleteTextView(final Context context) {
        super(context);
        this.init(context);
    }

    /**
     * All three constructors call this to set the field as its own item-click listener and to
     * attach the text watcher.
     */
    public void init(Context context) {
        this.setOnItemClickListener(this);
        this.addTextChangedListener(textWatcher);
    }

    @Override
    protected void performFiltering(final CharSequence text, final int keyCode) {
        // Validation reads the whole current field, not the text argument. Every token except the
        // last, which is still being typed, must be valid, or no filter is posted. For example,
        // "abc def" returns early because "abc" is no phone number, email or _SPACE_ name.
        String filterText = getText().toString().trim();
        String[] splitString = filterText.split(" ");
        for(int i = 0; i < splitString.length; i++) {
            String item = splitString[i];
            if (i != splitString.length - 1 && !isValidEntry(item.trim())) {
                return;
            }
        }
        // Removing the pending message before posting restarts the delay, so only the last request
        // within autoCompleteDelay ms reaches the filter.
        handler.removeMessages(100);
        handler.sendMessageDelayed(handler.obtainMessage(100, text), this.autoCompleteDelay);
    }

    /**
     * Rules are checked in order. Phone tokens are capped at 18 characters with a leading + and at
     * 17 without, so "+" plus 17 digits passes but 18 bare digits fail. An empty token is valid.
     */
    private boolean isValidEntry(String trim) {
        Matcher phoneMatcher = PHONE_PATTERN.matcher(trim);
        Matcher emailMatcher = EMAIL_PATTERN.matcher(trim);
        Matcher spaceMatcher = SPACE_PATTERN.matcher(trim);
        boolean valid = false;
        if (phoneMatcher.matches() && acceptExternals) {
            if(trim.startsWith("+")){
                valid = trim.length() <= 18;
            }else{
                valid = trim.length() <= 17;
            }
        }else if (emailMatcher.matches() && acceptExternals) {
            valid = true;
        }else if (spaceMatcher.matches()){
            valid = true;
        }else if (TextUtils.isEmpty(trim)) {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onFilterComplete(final int count) {
        // Hides the spinner that the handler showed, now that results have arrived, before the
        // superclass displays them.
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }

    public void setLoadingIndicator(final ProgressBar progressBar) {
        this.loadingIndicator = progressBar;
    }

    public void setAutoCompleteDelay(final int autoCompleteDelay) {
        this.autoCompleteDelay = autoCompleteDelay;
    }

    public void setAcceptExternals(boolean allow){
        acceptExternals = allow;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The picked Participant is added to the list before createChips runs, so the chip at the
        // matching index reuses it instead of creating a new one.
        final Participant participant = (Participant) adapterView.getItemAtPosition(position);
        participants.add(participant);
        createChips();
    }

    // Keeps the cursor at the end of the text
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        CharSequence text = getText();
        // Any cursor or selection that is not at the very end is moved there, so typing and
        // deleting always happen at the end of the text.
        if (text != null && (selStart != text.length() || selEnd != text.length())) {
            setSelection(text.length(), text.length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    public void addParticipant(Participant participant) {
        if(!hasParticipant(participant)){
            // A participant with neither first nor last name is added only as display text, not to
            // the list. Others are added to the list and appended as their _SPACE_-encoded
            // toString, so the name stays one token.
            if (TextUtils.isEmpty(participant.getFirstName()) && TextUtils.isEmpty(participant.getLastName()))
                this.setText(this.getText().toString() + participant.getDisplayName() + " ");
            else {
                participants.add(participant);
                this.setText(this.getText().toString() + participant.toString() + " ");
            }
            // The text now ends with a space, so createChips finds a separator and rebuilds the
            // chips.
            createChips();
        }
    }

    public boolean hasParticipant(Participant participant){
        // Uses Participant.equals, which compares id and display name.
        return participants.contains(participant);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Wraps the editor connection so that soft-keyboard deletes pass through
        // ChipInputConnection.
        return new ChipInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence text, int i, int i1, int i2) {
            // The spinner is hidden whenever the text is shorter than two characters.
            if (text.length() < 2 || TextUtils.isEmpty(text)) {
                if (loadingIndicator != null) {
                    loadingIndicator.setVisibility(View.GONE);
                }
            }
            // A leading space is removed by resetting the text, which fires this watcher again.
            // Otherwise, inserting exactly one character that is a space at position i ends the
            // token and builds chips.
            if (text.toString().startsWith(" ")) {
                setText(text.toString().trim());
            }else if (i2 == 1 && text.charAt(i) == ' ') {
                createChips();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() < 2 || TextUtils.isEmpty(editable)) {
                if (loadingIndicator != null) {
                    loadingIndicator.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }
    };

    /**
     * The field's Editable serves as the Spannable for span lookups and removal.
     */
    private Spannable getSpannable() {
        return getText();
    }

    private class ChipInputConnection extends InputConnectionWrapper {

        public ChipInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // a single backward delete is turned into a DEL key press so chips can be removed
            if (beforeLength == 1 && afterLength == 0) {
                final boolean handled = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                return handled;
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // On a DEL press, a ClickableSpan covering the character just before the cursor marks
            // a chip. Clicking it removes the whole chip, and returning false stops the normal
            // one-character delete.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    ClickableSpan[] links;
                    if ((links = getSpannable().getSpans(getSelectionStart() - 1, getSelectionStart() - 1, ClickableSpan.class)).length > 0) {
                        links[0].onClick(null);
                        return false;
                    }
                }
            }
            return super.sendKeyEvent(event);
        }

    }

    /**
     * Runs only when the text contains a space, and returns unchanged if any token fails
     * isValidEntry. Otherwise a builder over the text gets, for each token, an ImageSpan that
     * draws it as a chip and a ClickableSpan that deletes it. The builder then replaces the
     * field's text.
     */
    public void createChips() {
        if (getText().toString().contains(" ")) {
            // Double spaces collapse to one so that offsets computed from token lengths line up
            // with the builder's text.
            SpannableStringBuilder ssb = new SpannableStringBuilder(getText().toString().replace("  ", " "));
            String tagsStrings[] = getText().toString().replace("  ", " ").trim().split(" ");
            for (String tag : tagsStrings) {
                if (!isValidEntry(tag.trim())) {
                    return;
                }
            }
            Spannable spanText = getText();
            // Character-style spans are stripped from the current text before it is rebuilt; both
            // ImageSpan and ClickableSpan are CharacterStyle subclasses.
            Object[] spansToRemove = spanText.getSpans(0, spanText.length() - 1, Object.class);
            for (Object span : spansToRemove) {
                if (span instanceof CharacterStyle)
                    spanText.removeSpan(span);
            }
            // Start offset of the current token in the builder. Each token moves it forward by its
            // length plus one space, so tokens "ab" and "cde" span 0–2 and 3–6.
            int ShapeCorner = 0;
            for (int itemIndex = 0; itemIndex < tagsStrings.length; itemIndex++) {
                final String tag = tagsStrings[itemIndex];
                // The chip's look comes from the chips_edittext layout. The view is measured
                // without limits, laid out at its natural size and then drawn into a bitmap.
                final TextView tv = (TextView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chips_edittext, null);
                // The _SPACE_ markers are shown as real spaces on the chip, while the token text
                // under the span keeps them.
                tv.setText(tag.replace("_SPACE_", " "));
                final int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                tv.measure(spec, spec);
                tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
                final Bitmap bitmap = Bitmap.createBitmap(tv.getWidth(), tv.getHeight(), Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bitmap);
                canvas.translate(-tv.getScrollX(), -tv.getScrollY());
                tv.draw(canvas);
                tv.setDrawingCacheEnabled(true);
                // A mutable copy of the drawing cache becomes the chip image, so the cache can be
                // destroyed right away.
                Bitmap b = tv.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
                tv.destroyDrawingCache();
                final BitmapDrawable bitmapDrawable = new BitmapDrawable(b);
                bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
                // The image covers exactly the token's characters, and the following space stays
                // plain text.
                ssb.setSpan(new ImageSpan(bitmapDrawable), ShapeCorner, ShapeCorner + tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                final Matcher phoneMatcher = PHONE_PATTERN.matcher(tag);
                final Matcher emailMatcher = EMAIL_PATTERN.matcher(tag);
                final Matcher spaceMatcher = SPACE_PATTERN.matcher(tag);

                final Participant chipParticipant;
                // If the list has an entry at itemIndex, that entry is reused. Otherwise a phone
                // or email token gets a new Participant, added to the list, holding the stripped
                // number or the address, with the raw token as first name. _SPACE_ tokens and all
                // other tokens without a list entry get a participant whose first name is "error",
                // and it is not added to the list.
                if (phoneMatcher.matches()) {
                    if (participants.size() - 1 >= itemIndex) {
                        chipParticipant = participants.get(itemIndex);
                    } else {
                        chipParticipant = new Participant();
                        chipParticipant.setMobilePhone(AppUtils.stripPhoneFormatting(tag));
                        chipParticipant.setFirstName(tag);
                        participants.add(chipParticipant);
                    }
                } else if (emailMatcher.matches()) {
                    if (participants.size() - 1 >= itemIndex) {
                        chipParticipant = participants.get(itemIndex);
                    } else {
                        chipParticipant = new Participant();
                        chipParticipant.setEmail(tag);
                        chipParticipant.setFirstName(tag);
                        participants.add(chipParticipant);
                    }
                }else if (spaceMatcher.matches()){
                    if (participants.size() - 1 >= itemIndex) {
                        chipParticipant = participants.get(itemIndex);
                    } else {
                        chipParticipant = new Participant();
                        chipParticipant.setFirstName("error");
                    }
                } else {
                    chipParticipant = new Participant();
                    chipParticipant.setFirstName("error");
                }
                // Removing a chip drops its participant and notifies the listener. It then deletes
                // every ImageSpan in this span's range, together with the text it covers and the
                // following space, and finally removes this span.
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        participants.remove(chipParticipant);
                        notifyCountChanged();
                        int start = getSpannable().getSpanStart(this);
                        int end = getSpannable().getSpanEnd(this);

                        ImageSpan[] toRemove = getSpannable().getSpans(start, end, ImageSpan.class);
                        for(ImageSpan span : toRemove) {
                            int innerStart = getSpannable().getSpanStart(span);
                            int innerEnd = getSpannable().getSpanEnd(span);
                            getSpannable().removeSpan(span);
                            // getSpanStart returns -1 for a span that is no longer attached, and
                            // in that case no text is deleted.
                            if (innerStart > -1) {
                                try {
                                    // innerEnd + 1 also deletes the space after the chip; at the
                                    // end of the text the range stops at the text end.
                                    getText().replace(innerStart, Math.min(innerEnd + 1, getText().length()), "");
                                }catch (Exception e){

                                }
                            }
                        }
                        getSpannable().removeSpan(this);
                    }
                }, ShapeCorner, ShapeCorner + tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ShapeCorner = ShapeCorner + tag.length() + 1;
            }
            // setText installs the builder's spans and fires the text watcher again; the cursor is
            // then moved to the end.
            setText(ssb);
            setSelection(getText().length());
            // The count listener receives the list size after the rebuild.
            notifyCountChanged();
        }
    }

    /**
     * Reports the current list size, and does nothing when no listener is set.
     */
    private void notifyCountChanged() {
        if(countListener!= null && participants != null)
            countListener.onCountChanged(participants.size());
    }

    /**
     * Returns the field's own list, not a copy, so changes made by callers act on the chip
     * bookkeeping directly.
     */
    public List<Participant> getParticipants() {
        return participants;
    }
}
