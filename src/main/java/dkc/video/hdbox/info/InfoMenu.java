/*
 * Builds and runs the info menu for an activity. Items come from MenuItem2.buildItems, and a
 * chosen index is turned into an action type that opens a page, a donation link, a code dialog,
 * the account chooser or a demo reward. The account path loads accounts off the main thread, then
 * either reports the choice to an AccountSelectListener activity or starts the system account
 * picker. checkAccountInfo runs CInfo.fetchCin and opens the second info screen with the result.
 * The activity is held weakly, and most callbacks re-read it before acting.
 */
package dkc.video.hdbox.info;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.minovex.fs.ads.InterstitialManager;
import com.minovex.fs.film.FilmixSource;
import com.minovex.fs.ui.activities.Info2Activity;
import com.minovex.fs.ui.activities.InfoActivity;
import com.minovex.fs.util.AnalyticsLogger;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.CommonUtils;
import com.minovex.fs.util.UiUtils;
import com.google.android.gms.common.AccountPicker;
import com.trello.rxlifecycle3.android.ActivityEvent;

import app.ui.MessageUtilsKt;
import dkc.video.beta_vbox.R;
import dkc.video.hdbox.profiles.ProfileNames;
import dkc.video.hdbox.ui.dialogs.AccChooserKt;
import dkc.video.hdbox.ui.rx.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import logging.core.ErrorLogger;
import activation.check.ResStrings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public class InfoMenu {

    /**
     * Held weakly so pending Rx callbacks and dialog listeners do not keep a destroyed activity
     * alive.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Its order matches the dialog's list, so a clicked position indexes straight into it.
     */
    private List<MenuItem2> menuItems = new ArrayList<>();

    public InfoMenu(Activity context) {
        activityRef = new WeakReference<>(context);
        loadItems(context);
    }

    private void loadItems(Context context) {
        menuItems = MenuItem2.buildItems(context);
    }



    /**
     * Action codes match MenuItem2.buildItems: 1 about, 2 demo reward, 3 code entry, 4 accounts, 5
     * donation. Other codes and out-of-range indices do nothing.
     */
    private void handleMenuItem(int which) {
        if (which < 0 || menuItems.size() <= which) return;
        Activity context = activityRef.get();
        if (context == null) return;

        int actionType = menuItems.get(which).getActionType();

        if (actionType == 2) {
            resetAndRecreate(context);
        } else if (actionType == 1) {
            openAboutPage(context);
        } else if (actionType == 5) {
            openDonation(context);
        } else if (actionType == 3) {
            showCodeDialog(context);
        } else if (actionType == 4) {
            loadAccounts(context);
        }
    }

    public static void openDonate(Context context, String account) {
        AnalyticsLogger.logAddToCart(context);
        AppSettings.setShowDonateDialog(context, false);

        String url = context.getString(R.string.DONATE_URL);
        if (TextUtils.isEmpty(account)) {
            UiUtils.openUrl(context, url);
        } else {
            if (url.contains("?")) url += "&";
            else url += "?";
            url += "acc=" + account;
            UiUtils.openUrl(context, url);
        }
    }

    private void openInfo(String acc, boolean isInfo2) {
        Activity context = activityRef.get();
        if (context == null) return;

        AnalyticsLogger.logBeginCheckout(context);

        Intent infoActivity = new Intent(context, isInfo2 ? Info2Activity.class : InfoActivity.class);
        // The extra's key is resolved at runtime through ResStrings, so the info activity must
        // read it with the same resource.
        infoActivity.putExtra(ResStrings.get(context, R.string.s2617cpinf), acc);
        context.startActivity(infoActivity);
    }

    private void openAboutPage(Activity context) {
        UiUtils.openUrl(context, context.getString(R.string.ABOUT_P_URL));
    }


    /**
     * The dialog names a fixed set of account kinds, plus one more when the device manufacturer
     * name contains a certain substring.
     */
    public static void showAccountRequiredDialog(final Activity context) {
        boolean needXiaomi = false;
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null) {
            needXiaomi = manufacturer.toLowerCase().contains("xiaomi");
        }

        String accs;
        if (needXiaomi) accs = "google, huawei, yandex" + ", xiaomi";
        else accs = "google, huawei, yandex";

        String msg = context.getString(R.string.action_pl_acc_required, accs);
        MaterialDialog dlg = new MaterialDialog(context, MaterialDialog.getDEFAULT_BEHAVIOR());
        dlg.title(R.string.action_disable_ad, null);
        dlg.message(null, msg, null);
        dlg.show();
    }

    /**
     * A profile id above zero reports the email and its profile name to the activity. Otherwise
     * the system account picker opens. Nothing happens when the activity does not implement
     * AccountSelectListener.
     */
    private void showAccountChooser(List<AccountInfo> accs) {
        AccChooserKt.showAccountChooser(activityRef.get(), accs, new Function1<AccountInfo, Unit>() {
            @Override
            public Unit invoke(AccountInfo accountInfo) {
                Activity context = activityRef.get();
                if (context instanceof AccountSelectListener) {
                    if (accountInfo.getProfileId() > 0)
                        ((AccountSelectListener) context).onAccountSelected(accountInfo.getEmail(), ProfileNames.getProfileName(context, accountInfo.getProfileId()));
                    else showAccountPicker(context);
                }
                return null;
            }
        });
    }

    private void showCodeDialog(final Activity context) {
        MaterialDialog dlg = new MaterialDialog(context, MaterialDialog.getDEFAULT_BEHAVIOR());
        dlg.title(R.string.action_disable_ad, null);
        dlg.message(R.string.action_disable_ad_msg, null, null);
        // Single-line input. Only a non-empty code opens the first info screen, with the code as
        // the account extra.
        DialogInputExtKt.input(dlg, null, R.string.enter_code, null, null, 1, null, true, false, new Function2<MaterialDialog, CharSequence, Unit>() {
            @Override
            public Unit invoke(MaterialDialog materialDialog, CharSequence charSequence) {
                String code = charSequence.toString();
                if (!TextUtils.isEmpty(code)) openInfo(code, false);
                return null;
            }
        });
        dlg.show();
    }

    private void resetAndRecreate(final Activity context) {
        // The reward is granted before recreate so the rebuilt activity sees the new state.
        new InterstitialManager().grantDemoReward(context);
        context.recreate();
    }

    private void openDonation(Activity context) {
        openDonate(context, null);
    }

    /**
     * API 23 and later use the overload without the always-prompt flag, older APIs pass true. The
     * calling activity receives the choice under request code 7219. If the platform intent throws,
     * the Play services picker is tried, but only when those services are available.
     */
    private void showAccountPicker(Activity context) {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT >= 23) {
                intent = AccountManager.newChooseAccountIntent(null, null, AccountUtils.chooserAccountTypes,
                        null, null, null, null);
            } else {
                intent = AccountManager.newChooseAccountIntent(null, null, AccountUtils.chooserAccountTypes,
                        true, null, null, null, null);
            }
            if (intent != null)
                context.startActivityForResult(intent, 7219);
        } catch (Exception e) {
            ErrorLogger.e(e);
            try {
                if (CommonUtils.isGooglePlayServicesAvailable(context)) {
                    context.startActivityForResult(AccountPicker.newChooseAccountIntent(null, null,
                            AccountUtils.chooserAccountTypes, true, null, null, null, null), 7219);
                }
            } catch (Exception e2) {
                ErrorLogger.e(e2);
            }
        }
    }

    /**
     * Returns null without a request when either argument is empty; otherwise the caller owns the
     * returned Disposable. The account is trimmed and lower-cased before it is used as the setting
     * name.
     */
    public Disposable checkAccountInfo(String name, final String account) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(account)) return null;
        MessageUtilsKt.showToastRes(activityRef.get(), R.string.act_chk_msg);

        return CInfo.fetchCin(account.trim().toLowerCase(), activityRef.get()).subscribeOn(Schedulers.io())
                .first("")
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BiConsumer<String, Throwable>() {
                    @Override
                    public void accept(String cin, Throwable throwable)
                            throws Exception {
                        if (throwable != null) ErrorLogger.e(throwable);

                        if (!TextUtils.isEmpty(cin)) openInfo(cin, true);
                        else MessageUtilsKt.showToastRes(activityRef.get(), R.string.act_chk_err_msg);
                    }
                });
    }

    public void loadAccounts(final Activity context) {
        // Load errors become an empty stream, so toList still yields a list, possibly empty, and
        // the chooser is shown with it.
        Single<List<AccountInfo>> raccSingle = FilmixSource.getAccountInfo(context.getApplicationContext())
                .toObservable()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(Observable.<AccountInfo>empty()).toList()
                .observeOn(AndroidSchedulers.mainThread());
        // Ties the request to the activity's lifecycle, so it is cancelled on DESTROY.
        if (context instanceof RxAppCompatActivity)
            raccSingle = raccSingle.compose(((RxAppCompatActivity) context).bindUntilEvent(ActivityEvent.DESTROY));

        raccSingle.subscribe(new BiConsumer<List<AccountInfo>, Throwable>() {
            @Override
            public void accept(List<AccountInfo> accountInfos, Throwable throwable)
                    throws Exception {
                // Nothing is shown when the load failed or was cancelled, or the activity is gone.
                if (throwable != null || accountInfos == null || activityRef.get() == null) return;
                InfoMenu.this.showAccountChooser(accountInfos);
            }
        });
    }


    /**
     * A single item runs at once without a dialog, and an empty list does nothing.
     */
    public void showMenu() {
        if (menuItems.size() == 1) handleMenuItem(0);
        else if (menuItems.size() > 0) {
            MaterialDialog dlg = new MaterialDialog(activityRef.get(), MaterialDialog.getDEFAULT_BEHAVIOR());
            dlg.title(R.string.pref_vp_title, null);

            List<CharSequence> items = new ArrayList<>();
            for (MenuItem2 i : menuItems) items.add(i.getTitle());

            DialogListExtKt.listItems(dlg, null, items, null, false, new Function3<MaterialDialog, Integer, CharSequence, Unit>() {
                @Override
                public Unit invoke(MaterialDialog materialDialog, Integer integer, CharSequence charSequence) {
                    InfoMenu.this.handleMenuItem(integer);
                    return null;
                }
            });

            dlg.show();
        }
    }

}
