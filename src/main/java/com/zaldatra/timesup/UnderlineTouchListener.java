package com.zaldatra.timesup;

import android.text.Layout;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class UnderlineTouchListener implements View.OnTouchListener {
    //listener for units selection
    final TextViewFactory factory;

    UnderlineTouchListener(TextViewFactory f) {
        factory = f;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TextView yourTextView = (TextView) v;
        Layout layout = yourTextView.getLayout();
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (layout != null) {
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            // No offset found counts as the first character.
            if (offset == -1) offset = 0;
            // Only a touch on an underlined unit in sentence does anything.
            UnderlineSpan[] spans = factory.dialog.sentence.getSpans(offset, offset, UnderlineSpan.class);
            // The unit index is the count of underline spans starting at or before the offset,
            // minus one, so the third underlined word gives 2. templateOptions must list units in text
            // order.
            if (spans.length > 0) {
                //mark the units tutorial as shown and hide it
                factory.dialog.timesDataManager.markTutShown(3, 1);
                if (factory.dialog.tutorialShowcase != null)
                    factory.dialog.tutorialShowcase.remove();
                //get which unit they clicked
                factory.dialog.showOptionDialog(factory.dialog.templateOptions[
                        factory.dialog.sentence.getSpans(0, offset + 1,
                                UnderlineSpan.class).length - 1]);
            }
        }
        v.performClick();
        // Returns false so the default touch handling still runs after the click is reported.
        return false;
    }
}
