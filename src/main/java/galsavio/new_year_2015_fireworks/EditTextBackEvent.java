package galsavio.new_year_2015_fireworks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that reports the Back key pressed while the keyboard is up, so the editors can close
 * their text dialog the same way as its close button does.
 */
public class EditTextBackEvent extends AppCompatEditText {
    private BackEventListener listener;

    public EditTextBackEvent(Context context) {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyEvent(BackEventListener listener) {
        this.listener = listener;
    }

    /**
     * Back reports false, the value the close buttons pass.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Reacts only on key up, so one press reports once. Without a listener, Back acts as
        // usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
            // All four are called, and each editor overrides only the one it uses.
            listener.onImeBack(false);
            listener.onTextDialogClosed(false);
            listener.onTextDialogDismissed(false);
            listener.onDialogDismissed(false);
        }
        // The event is still passed on, so the keyboard closes as it normally would.
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * The editors implement this under different names; each is called with the same value.
     */
    public interface BackEventListener {
        default void onImeBack(boolean done) {
        }

        default void onTextDialogClosed(boolean done) {
        }

        default void onTextDialogDismissed(boolean done) {
        }

        default void onDialogDismissed(boolean done) {
        }
    }
}
