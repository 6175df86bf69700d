/*
 * Shows the app's dialog fragments, builds Android intents for mail, sharing, PDF viewing,
 * browsing and saving through the Storage Access Framework, and manages two retained helper
 * fragments. Each dialog helper looks up its dialog by a fixed tag in the activity's or fragment's
 * FragmentManager, dismisses any copy it finds, then shows a new instance under the same tag, so
 * at most one dialog per tag is on screen. The intent builders return null instead of throwing
 * when their input is missing or a file cannot be exposed through FileProvider. Callers must check
 * the result before starting an activity. The start/find pairs for the helper fragments share one
 * tag string each: "start" adds the fragment if it is absent, while "find" only looks it up.
 */
package jp.co.prineza.myschedule.model.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.fragment.CalendarDialogFragment;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.fragment.ExportMemoListDialogFragment;
import jp.co.prineza.myschedule.fragment.FileDownloadShowRFragment;
import jp.co.prineza.myschedule.fragment.HttpPost2RFragment;
import jp.co.prineza.myschedule.fragment.ICTextDlPWCheckDialogFragment;
import jp.co.prineza.myschedule.fragment.ListButtonDialogFragment;
import jp.co.prineza.myschedule.fragment.PosterVideoPWCheckDialogFragment;
import jp.co.prineza.myschedule.fragment.SimpleEditTextDialogFragment;
import jp.co.prineza.myschedule.model.EvernoteHelper;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.R;

/**
 * Holds only static helpers and no state; the FragmentManager tags below are the only thing the
 * methods share.
 */
public class UiUtils {

    /**
     *
     * AlertDialog を出す。
     * RequestCode には Integer.MAX_VALUE を用いる。
     *
     * @param context
     * @param dialogMessageId
     */
    public static void showAlertDialog(FragmentActivity context, int dialogMessageId) {
        // Integer.MAX_VALUE serves as the default request code for overloads called without one,
        // here and in the other short overloads.
        UiUtils.showAlertDialog(context, dialogMessageId, Integer.MAX_VALUE);
    }

    /**
     *
     * AlertDialog を出す。
     *
     * @param context
     * @param dialogMessage
     */
    public static void showAlertDialog(FragmentActivity context, String dialogTitle, String dialogMessage) {
        UiUtils.showAlertDialog(context, dialogTitle, dialogMessage, Integer.MAX_VALUE);
    }

    /**
     *
     * AlertDialog を出す。
     *
     * @param context
     * @param dialogMessageId
     * @param requestCode
     */
    public static void showAlertDialog(FragmentActivity context, int dialogMessageId, int requestCode) {
        if(context != null) {
            FragmentManager fm = context.getSupportFragmentManager();
            // The cast assumes that only an AlertDialogFragment is ever added under
            // "alert_dialog"; any other fragment type under that tag would raise
            // ClassCastException.
            AlertDialogFragment dialog = (AlertDialogFragment)fm.findFragmentByTag("alert_dialog");
            // Dismissing the old dialog before showing the new one keeps two alerts from stacking
            // under the same tag, so a later findFragmentByTag returns the current one.
            if(dialog != null) {
                dialog.dismiss();
            }
            dialog = AlertDialogFragment.newInstance(dialogMessageId, requestCode);
            dialog.show(fm, "alert_dialog");
        }
    }

    /**
     *
     * AlertDialog を出す。
     *
     * @param context
     * @param dialogMessage
     * @param requestCode
     */
    public static void showAlertDialog(FragmentActivity context, String dialogTitle, String dialogMessage, int requestCode) {
        if(context != null) {
            FragmentManager fm = context.getSupportFragmentManager();
            AlertDialogFragment dialog = (AlertDialogFragment)fm.findFragmentByTag("alert_dialog");
            if(dialog != null) {
                dialog.dismiss();
            }
            // Same flow as the message-id overload, but it passes literal title and message
            // strings instead of a resource id.
            dialog = AlertDialogFragment.newInstance(dialogTitle, dialogMessage, requestCode);
            dialog.show(fm, "alert_dialog");
        }
    }

    /**
     *
     * CalendarDialog を出す。
     *
     * @param context
     * @param listPattern
     */
    public static void showCalendarDialog(FragmentActivity context, int listPattern) {
        if(context != null) {
            FragmentManager fm = context.getSupportFragmentManager();
            // A null activity makes the whole method a no-op, as in every show helper here;
            // nothing is shown and no error is reported.
            CalendarDialogFragment dialog = (CalendarDialogFragment)fm.findFragmentByTag("calendar_dialog");
            if(dialog != null) {
                dialog.dismiss();
            }
            dialog = CalendarDialogFragment.newInstance(listPattern);
            dialog.show(fm, "calendar_dialog");
        }
    }

    /**
     *
     * ConfirmDialogを出す。
     * RequestCode には Integer.MAX_VALUE を用いる。
     *
     * @param context
     * @param dialogMessageId
     */
    public static void showConfirmDialog(FragmentActivity context, int dialogMessageId) {
        UiUtils.showConfirmDialog(context, dialogMessageId, Integer.MAX_VALUE);
    }

    /**
     * ConfirmDialogを出す。
     *
     * @param context
     * @param dialogMessageId
     * @param requestCode
     */
    public static void showConfirmDialog(FragmentActivity context, int dialogMessageId, int requestCode) {
        if(context != null) {
            FragmentManager fm = context.getSupportFragmentManager();
            ConfirmDialogFragment dialog = (ConfirmDialogFragment)fm.findFragmentByTag("confirm_dialog");
            if(dialog != null) {
                dialog.dismiss();
            }
            // The request code travels inside the dialog's arguments, so the receiver can tell
            // which confirmation it is answering.
            dialog = ConfirmDialogFragment.newInstance(dialogMessageId, requestCode);
            dialog.show(fm, "confirm_dialog");
        }
    }

    /**
     *
     * SimpleEditTextDialog を出す。
     * RequestCode には Integer.MAX_VALUE を用いる。
     *
     * @param context
     * @param dialogType
     */
    public static void showSimpleEditTextDialog(FragmentActivity context, int dialogType, String initialText) {
        UiUtils.showSimpleEditTextDialog(context, dialogType, initialText, Integer.MAX_VALUE);
    }

    /**
     * SimpleEditTextDialogを出す。
     *
     * @param context
     * @param dialogType
     * @param requestCode
     */
    public static void showSimpleEditTextDialog(FragmentActivity context, int dialogType, String initialText, int requestCode) {
        if(context != null) {
            FragmentManager fm = context.getSupportFragmentManager();
            SimpleEditTextDialogFragment dialog = (SimpleEditTextDialogFragment)fm.findFragmentByTag("simple_edittext_dialog");
            if(dialog != null) {
                dialog.dismiss();
            }
            // initialText is passed through unchanged, so null or empty text reaches the dialog as
            // given.
            dialog = SimpleEditTextDialogFragment.newInstance(dialogType, initialText, requestCode);
            dialog.show(fm, "simple_edittext_dialog");
        }
    }

    /**
     * PosterVideoPWCheckDialog を出す。
     * RequestCode には Integer.MAX_VALUE を用いる。
     * @param context
     */
    public static void showPosterVPWCheckDialog(FragmentActivity context) {
        UiUtils.showPosterVPWCheckDialog(context, Integer.MAX_VALUE);
    }

    /**
     * PosterVideoPWCheckDialog を出す。
     *
     * @param context
     * @param requestCode
     */
    public static void showPosterVPWCheckDialog(FragmentActivity context, int requestCode) {
        if(context != null) {
            FragmentManager fm = context.getSupportFragmentManager();
            // The activity and fragment overloads use the same tag, so either one dismisses a
            // dialog opened by the other, provided both use the same FragmentManager.
            PosterVideoPWCheckDialogFragment dialog = (PosterVideoPWCheckDialogFragment)fm.findFragmentByTag("poster_video_pw_checker_dialog");
            if(dialog != null) {
                dialog.dismiss();
            }
            dialog = PosterVideoPWCheckDialogFragment.newInstance(requestCode);
            dialog.show(fm, "poster_video_pw_checker_dialog");
        }
    }

    /**
     * PosterVideoPWCheckDialog を出す。
     * RequestCode には Integer.MAX_VALUE を用いる。
     * @param fragment
     */
    public static void showPosterVPWCheckDialog(Fragment fragment) {
        UiUtils.showPosterVPWCheckDialog(fragment, Integer.MAX_VALUE);
    }

    /**
     * PosterVideoPWCheckDialog を出す。
     * 指定されたfragmentをターゲットとする。
     * @param fragment
     * @param requestCode
     */
    public static void showPosterVPWCheckDialog(Fragment fragment, int requestCode) {
        if(fragment != null){
            // getFragmentManager() returns the manager that holds this fragment, not its child
            // manager, so the dialog is added alongside the fragment.
            FragmentManager fm = fragment.getFragmentManager();
            PosterVideoPWCheckDialogFragment dialog = (PosterVideoPWCheckDialogFragment)fm.findFragmentByTag("poster_video_pw_checker_dialog");
            if(dialog != null) {
                dialog.dismiss();
            }
            dialog = PosterVideoPWCheckDialogFragment.newInstance(requestCode);
            // The same requestCode goes both into the arguments and into setTargetFragment, so the
            // result can reach the calling fragment through its target link rather than through
            // the activity.
            dialog.setTargetFragment(fragment, requestCode);
            dialog.show(fm, "poster_video_pw_checker_dialog");
        }
    }

    /**
     * 新しいICTextDlPWCheckDialogFragmentを構築し、表示する。
     *
     * @param context
     * @param requestCode
     */
    public static void showICTextDlPWCheckDialog(FragmentActivity context, int requestCode) {
        if(context != null) {
            FragmentManager fm = context.getSupportFragmentManager();
            // Same tag rule as the other dialogs: one ICTextDlPWCheckDialogFragment at a time in
            // this activity's manager.
            ICTextDlPWCheckDialogFragment dialog = (ICTextDlPWCheckDialogFragment)fm.findFragmentByTag("ic_text_dl_pw_checker_dialog");
            if(dialog != null) {
                dialog.dismiss();
            }
            dialog = ICTextDlPWCheckDialogFragment.newInstance(requestCode);
            dialog.show(fm, "ic_text_dl_pw_checker_dialog");
        }
    }

    /**
     * 新しいICTextDlPWCheckDialogFragmentを構築し、指定されたfragmentをターゲットにして表示する。
     *
     * @param fragment
     * @param requestCode
     */
    public static void showICTextDlPWCheckDialog(Fragment fragment, int requestCode) {
        if(fragment != null){
            FragmentManager fm = fragment.getFragmentManager();
            ICTextDlPWCheckDialogFragment dialog = (ICTextDlPWCheckDialogFragment)fm.findFragmentByTag("ic_text_dl_pw_checker_dialog");
            if(dialog != null) {
                dialog.dismiss();
            }
            dialog = ICTextDlPWCheckDialogFragment.newInstance(requestCode);
            // As with the poster dialog, the target fragment link carries the result back to the
            // caller instead of the host activity.
            dialog.setTargetFragment(fragment, requestCode);
            dialog.show(fm, "ic_text_dl_pw_checker_dialog");
        }
    }

    public static Intent createMailAppIntent(String addresses[], String subject) {
        // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to apps that handle mail;
        // recipients and subject ride in extras rather than in the URI.
        Intent sendToIntent = new Intent(Intent.ACTION_SENDTO);
        sendToIntent.setData(Uri.parse("mailto:"));
        sendToIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
        sendToIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        return sendToIntent;
    }

    /**
     * アプリへ送信するためのIntentを構築する。
     *
     * @param addresses
     * @param subject
     * @param text
     * @param type
     * @return 送信可能な情報がない場合は，(1)のテストを通過しないので作成されない(null)
     * それ以外は，どこかのデータをセットしていると言う条件を満足しているのでIntentが返る。
     */
    public static Intent createIntentTextMessage(Context context, String addresses[], String subject, String text, String type, File shared) {
        // The intent stays null unless at least one argument is non-null; empty strings or an
        // empty array still count as present.
        Intent intent = null; // (1)

        // With all five arguments null the method returns null without touching context, so
        // context may then be null as well.
        if((addresses != null) || (subject != null) || (text != null) || (type != null) || (shared != null)) {
            intent = new Intent(Intent.ACTION_SEND);

            if(addresses != null) {
                intent.putExtra(Intent.EXTRA_EMAIL, addresses);
            }

            if(subject != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }

            if(text != null) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }

            // MIME_TYPEモード (“type/subtype"の形式)
            if(type != null) {
                // Without a type the ACTION_SEND intent carries no MIME type, and the caller must
                // handle how receivers resolve it.
                intent.setType(type);
            }

            if(shared != null) {
                // FileProvider needs the authority string to match a provider declared for this
                // package; here it is derived as the package name plus ".fileprovider".
                String authority = context.getPackageName() + ".fileprovider";

                try {
                    // getUriForFile throws IllegalArgumentException when the file lies outside the
                    // provider's configured paths, which the catch below absorbs.
                    Uri sharedUri = FileProvider.getUriForFile(context, authority, shared);
                    intent.putExtra(Intent.EXTRA_STREAM, sharedUri);
                    // The read grant lets the receiving app open the content URI without any
                    // storage permission of its own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch(IllegalArgumentException e) {
                    // On failure the intent is still returned, just without EXTRA_STREAM, so the
                    // text parts can be sent even when the file cannot be shared.
                    ;
                }
            }
        }

        return intent;
    }

    public static Intent createIntentInternalPdfView(Context context, String fileName) {
        Intent intent = null;

        // All three checks must pass: non-null, non-empty, and recognised as PDF by
        // FileUtils.isPdf; otherwise null is returned and no File is built.
        if((fileName != null) && (fileName.length() != 0) && FileUtils.isPdf(fileName)) {
            // fileName is resolved relative to the directory from MyResources.getHtmlPath, so
            // callers pass a bare name such as "guide.pdf", not a path.
            File infile = new File(MyResources.getHtmlPath(context), fileName);
            // The delegate can still return null, for instance when the file falls outside the
            // FileProvider paths.
            intent = UiUtils.createIntentPdfView(context, infile);
        }

        return intent;
    }

    /**
     * PDFファイルを開くためのIntentを構築する。
     * FileProviderで共有できない場合はnullを返す。
     *
     * @param infile
     * @return
     */
    public static Intent createIntentPdfView(Context context, File infile) {
        Intent intent = null;

        // This PDF test runs on the File itself; the name-based overload above has already checked
        // the name once, and this check runs again on the built file.
        if((infile != null) && FileUtils.isPdf(infile)) {
            String authority = context.getPackageName() + ".fileprovider";

            try {
                Uri contentUri = FileProvider.getUriForFile(context, authority, infile);
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Setting data and type together matters, because setData alone would clear the
                // type and setType alone would clear the data.
                intent.setDataAndType(contentUri, "application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch(IllegalArgumentException e) {
                // Unlike the share builder, a FileProvider failure here yields null, since a view
                // intent without its content URI would have nothing to open.
                intent = null;
            }
        }

        return intent;
    }

    public static Intent createIntentBrowser(String url) {
        Intent intent = null;

        // Uri.parse does not validate its input, so any non-empty string, even without a scheme,
        // produces an intent; only null or "" return null.
        if((url != null) && (url.length() != 0)) {
            Uri uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }

        return intent;
    }


    /**
     * ListButtonDialogを出す。
     *
     * @param context
     * @param title
     * @param textList
     * @param selectedPosition
     * @param requestCode
     * @param buttonType
     */
    public static void showListButtonDialog(FragmentActivity context, String title, ArrayList<String> textList, int selectedPosition, int requestCode, int buttonType) {
        if(context != null) {
            FragmentManager fm = context.getSupportFragmentManager();
            ListButtonDialogFragment dialog = (ListButtonDialogFragment)fm.findFragmentByTag("list_button_dialog");
            if(dialog != null) {
                dialog.dismiss();
            }
            // textList and selectedPosition are passed straight through; no range check is made on
            // selectedPosition here.
            dialog = ListButtonDialogFragment.newInstance(requestCode, title, textList, selectedPosition, buttonType);
            dialog.show(fm, "list_button_dialog");
        }
    }

    /**
     * ExportMemoListDialogFragmentを出す。
     *
     * @param context
     * @param title
     * @param items
     * @param requestCode
     */
    public static void showExportMemoListDialog(FragmentActivity context, String title, CharSequence[] items, int requestCode) {
        if(context != null) {
            FragmentManager fm = context.getSupportFragmentManager();
            ExportMemoListDialogFragment dialog = (ExportMemoListDialogFragment)fm.findFragmentByTag("export_memo_list_dialog");
            if(dialog != null) {
                dialog.dismiss();
            }
            // The items array usually comes from constructExportMemo, so its order decides which
            // choice each index stands for.
            dialog = ExportMemoListDialogFragment.newInstance(requestCode, title, items);
            dialog.show(fm, "export_memo_list_dialog");
        }
    }

    // メモのエクスポート先の選択肢を構築する（Evernoteにログイン中はログアウトも加える）
    public static Tuple2<String, CharSequence[]> constructExportMemo(Context context) {
        // Order is fixed: index 0 is mail export, index 1 is Evernote export, and index 2, the
        // Evernote logout, exists only while logged in. A logged-out user therefore sees 2 items
        // and a logged-in user sees 3, and callers must map indices the same way.
        List<String> orderLabels = new ArrayList<String>();
        // ResourceConverter.convertId maps each R.string id before the lookup, so the label comes
        // from the converted id, not the raw one.
        orderLabels.add(context.getString(ResourceConverter.convertId(R.string.ja_exportToMail)));
        orderLabels.add(context.getString(ResourceConverter.convertId(R.string.ja_exportToEvernote)));
        if(EvernoteHelper.isLoggedIn(context)) {
            orderLabels.add(context.getString(ResourceConverter.convertId(R.string.ja_logoutEvernote)));
        }
        // The first element of the tuple is always null here; only the second, the label array,
        // carries data.
        return Tuple2.of(null, orderLabels.toArray(new CharSequence[orderLabels.size()]));
    }

    /**
     * PDFファイルを開くためのIntentを構築する。
     * fileスキームのUriのみ対象とし、それ以外はnullを返す。
     *
     * @param infile
     * @return
     */
    public static Intent createIntentPdfView(Context context, Uri infile) {
        Intent intent = null;

        if((infile != null) && "file".equals(infile.getScheme())) {
            File _infile = new File(infile.getPath());
            // Passing through the File overload applies the same PDF check and FileProvider
            // conversion, so this overload also returns null on any failure.
            intent = UiUtils.createIntentPdfView(context, _infile);
        }

        return intent;
    }

    /**
     *
     * PDF保存先指定に用いる Intent 
     *
     * @param fileName
     * @return
     */
    public static Intent createIntentFileCreateInSAF(String fileName) {
        Intent intent = null;

        if(!StringUtils.isEmpty(fileName)) {
            // ACTION_CREATE_DOCUMENT lets the user choose where to save, and the chosen location
            // comes back in the activity result.
            intent = new android.content.Intent(Intent.ACTION_CREATE_DOCUMENT);
            // CATEGORY_OPENABLE limits the choice to documents that can be opened as a stream,
            // which is needed to write the PDF bytes afterwards.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/pdf");
            // EXTRA_TITLE only suggests the name; the user may change it in the picker.
            intent.putExtra(Intent.EXTRA_TITLE, fileName);
        }

        return intent;
    }

    /**
     * ファイルダウンロード表示完了を通知するためのR.Fragmentを起動する。
     * 既に存在する場合はそれを返す。
     *
     * @param fragmentActivity
     * @return
     */
    public static FileDownloadShowRFragment startFileDownloadShowRFragment(FragmentActivity fragmentActivity) {
        FileDownloadShowRFragment fragment = null;
        // A null activity yields null rather than throwing, so callers must check the result.
        if(fragmentActivity == null) {
            ;
        } else {
            FragmentManager manager = fragmentActivity.getSupportFragmentManager();
            fragment = startFileDownloadShowRFragment(manager);
        }
        return fragment;
    }

    /**
     * see {@link UiUtils#startFileDownloadShowRFragment(FragmentActivity)}
     *
     * @param fragmentManager
     */
    public static FileDownloadShowRFragment startFileDownloadShowRFragment(FragmentManager fragmentManager) {
        final String tag = "file_download_show_r_fragment";
        FileDownloadShowRFragment fragment = null;

        if(fragmentManager == null) {
            ;
        } else {
            // Reusing a fragment already under the tag keeps one helper per activity even when
            // this is called repeatedly, for example after a configuration change.
            fragment = (FileDownloadShowRFragment)fragmentManager.findFragmentByTag(tag);
            if(fragment == null) {
                fragment = FileDownloadShowRFragment.newInstance();
                // The fragment is added with no container or view, only a tag. commit() schedules
                // the add rather than running it at once, so the returned instance may not be
                // attached yet.
                fragmentManager.beginTransaction()
                        .add(fragment, tag)
                        .commit();
            }
        }
        return fragment;
    }

    /**
     * 存在する場合に限り、FileDownloadShowRFragmentを検索して返す。
     * <p>FileDownloadShowRFragmentを始動しない。存在しない場合はnullを返す。
     *
     * @param fragmentActivity
     * @return
     */
    public static FileDownloadShowRFragment findFileDownloadShowRFragment(FragmentActivity fragmentActivity) {
        // This tag must stay identical to the one in startFileDownloadShowRFragment, or the lookup
        // will never find the fragment that method added.
        final String tag = "file_download_show_r_fragment";
        FileDownloadShowRFragment fragment = null;

        if(fragmentActivity == null) {
        } else {
            FragmentManager manager = fragmentActivity.getSupportFragmentManager();
            // A lookup made just after start in the same frame can return null, because the
            // committed add may not have been executed yet.
            fragment = (FileDownloadShowRFragment)manager.findFragmentByTag(tag);
        }

        return fragment;
    }

    /**
     * Httpで非同期ポスト処理を実施後にActivityに返答を返すためのR.Fragmentを起動する。
     * 既に存在する場合はそれを返す。
     *
     * @param fragmentActivity
     * @return
     */
    public static HttpPost2RFragment startHttpPost2RFragment(FragmentActivity fragmentActivity) {
        HttpPost2RFragment fragment = null;
        if(fragmentActivity == null) {
            ;
        } else {
            FragmentManager manager = fragmentActivity.getSupportFragmentManager();
            fragment = startHttpPost2RFragment(manager);
        }
        return fragment;
    }

    /**
     *
     * see {@link UiUtils#startHttpPost2RFragment(FragmentActivity)}
     *
     * @param fragmentManager
     */
    public static HttpPost2RFragment startHttpPost2RFragment(FragmentManager fragmentManager) {
        // Same find-or-add scheme as the file-download helper, under its own tag, so the two
        // helper fragments never collide.
        final String tag = "http_post2_r_fragment";
        HttpPost2RFragment fragment = null;

        if(fragmentManager == null) {
            ;
        } else {
            fragment = (HttpPost2RFragment)fragmentManager.findFragmentByTag(tag);
            if(fragment == null) {
                fragment = HttpPost2RFragment.newInstance();
                fragmentManager.beginTransaction()
                        .add(fragment, tag)
                        .commit();
            }
        }
        return fragment;
    }

    /**
     * 存在する場合に限り、HttpPost2RFragmentを検索して返す。
     * <p>HttpPost2RFragmentを始動しない。存在しない場合はnullを返す。
     *
     * @param fragmentActivity
     * @return
     */
    public static HttpPost2RFragment findHttpPost2RFragment(FragmentActivity fragmentActivity) {
        // This tag has to match startHttpPost2RFragment's tag exactly; the two strings are written
        // separately rather than shared through a constant.
        final String tag = "http_post2_r_fragment";
        HttpPost2RFragment fragment = null;

        if(fragmentActivity == null) {
        } else {
            FragmentManager manager = fragmentActivity.getSupportFragmentManager();
            // Returns null when no fragment is found and never creates one, so callers can tell
            // whether a post helper is already attached.
            fragment = (HttpPost2RFragment)manager.findFragmentByTag(tag);
        }

        return fragment;
    }
}
