package jp.co.prineza.myschedule.model.util;

/**
 * This is a callback interface to start showing other Dialog from {@link AlertDialogOnPassword}.
 */
public interface AlertDialogOnPasswordListener {
    /**
     * Lets the caller open its next dialog once the password check finishes.
     */
    void onDialogPasswordPassed();

    void onDialogPasswordInvalid();

    void onDialogNegativeClick();
}
