/*
 * Hosts the app's main screen. It loads MainFragment into the container with the launch intent's
 * URI, and on later intents it reuses the existing fragment with the new URI. onCreate registers a
 * video lifecycle observer and starts background jobs, all tracked in one CompositeDisposable: the
 * staging notice, the update check, the history trim and the comment feed prefetch. The permission
 * request for phone state and storage is deferred until after onCreate. All jobs are disposed in
 * onDestroy, and finishActivity sends the task to the background instead of finishing.
 */
package com.pt.leo.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.pt.leo.App;
import com.pt.leo.R;
import com.pt.leo.analytics.AnalyticsAgent;
import com.pt.leo.api.ApiConstants;
import com.pt.leo.data.AppDatabase;
import com.pt.leo.data.FeedHistory;
import com.pt.leo.loginentry.GuideHelper;
import com.pt.leo.repository.GodCommentRepository;
import com.pt.leo.ui.ToastHelper;
import com.pt.leo.ui.base.BaseActivity;
import com.pt.leo.ui.fragment.MainFragment;
import com.pt.leo.update.Updater;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.PrefUtils;
import com.pt.leo.video.VideoLifecycleObserver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";
    /**
     * Every subscription started here goes into this container so onDestroy can dispose of them
     * together; GodCommentRepository also receives it to register its own.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private VideoLifecycleObserver mVideoLifecycleObserver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        loadMainFragment();

        init();

        // Posted so the permission prompt is requested after onCreate returns, not during it.
        post(new Runnable() {
            @Override
            public void run() {
                requestPermissions();
            }
        });
    }

    private void requestPermissions() {
        // The flag is set once a request has been made, so the prompt is shown at most once while
        // that preference holds.
        if (PrefUtils.isShowPermissionGuide()) {
            return;
        }
        String[] perms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // When both permissions are already granted no request is made and the flag stays unset,
        // so this check repeats on later launches.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            PermissionRequest request = new PermissionRequest.Builder(this, 0, perms)
                    .setRationale(R.string.permission_denied_rationale)
                    .build();
            EasyPermissions.requestPermissions(request);
            PrefUtils.setPermissionGuide(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are paired by index, so mismatched arrays are skipped to avoid an out-of-range
        // read.
        if (permissions == null || grantResults == null || permissions.length != grantResults.length) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            // The event value is the permission name followed by the result code, e.g.
            // "android.permission.READ_PHONE_STATE0" when granted (0) or
            // "android.permission.READ_PHONE_STATE-1" when denied.
            AnalyticsAgent.onEvent(this, "grant_permission", permissions[i] + grantResults[i]);
        }
    }

    /**
     * 初始化的适合，检查online 还是 staging
     */
    @SuppressLint("CheckResult")
    public void init() {

        // Tied to this activity's lifecycle so video handling follows its lifecycle events.
        mVideoLifecycleObserver = new VideoLifecycleObserver();
        getLifecycle().addObserver(mVideoLifecycleObserver);

        mCompositeDisposable.add(
                Observable.just(ApiConstants.IS_ONLINE)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(isOnline -> {
                            // Only the staging configuration shows a notice; the online setting
                            // stays silent.
                            if (!isOnline) {
                                ToastHelper.show(getApplicationContext(), "Staging mode", Toast.LENGTH_LONG);
                            }
                        }));

        //Check apk update
        checkUpdate();

        // clear history record
        clearHistory();

        fetchGodCommentFeedInfo();
    }


    private void fetchGodCommentFeedInfo() {
        GodCommentRepository.fetchGodCommentFeedList(mCompositeDisposable);
    }

    @SuppressLint("CheckResult")
    private void checkUpdate() {
        // The observer is bound to this activity's lifecycle, so the update dialog appears only
        // while the activity is started, even if the check finishes while it is in the background.
        final MutableLiveData<Boolean> data = new MutableLiveData<>();
        final MainActivity activity = this;
        data.observe(this, show -> {
            if (show) {
                Updater.getInstance().showUpdateDialog(activity);
            }
        });

        mCompositeDisposable.add(
                Observable.create(emitter -> {
                    // Runs on a computation thread, and its result picks either the update dialog
                    // or the comment guide, so at most one of the two is offered on this launch.
                    boolean show = Updater.getInstance().checkCache2askUserUpdate();
                    emitter.onNext(show);
                    emitter.onComplete();
                })
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(isNeedUpdate -> {
                            if ((boolean) isNeedUpdate) {
                                data.postValue(true);
                            } else {
                                GuideHelper.tryShowCommentGuideDialog(activity);
                            }
                        }, throwable -> {
                            MyLog.e(throwable, "MainActivity check apk update fail");
                        })
        );


    }

    @SuppressLint("CheckResult")
    private void clearHistory() {
        mCompositeDisposable.add(
                Observable.create(emitter -> {
                    // selectEnd may return null, so false is emitted in its place because RxJava
                    // does not allow null items.
                    Object endHistory = AppDatabase.getDatabase(App.getContext()).feedHistoryDao().selectEnd();
                    if (endHistory == null) {
                        endHistory = false;
                    }
                    emitter.onNext(endHistory);
                    emitter.onComplete();
                })
                        .subscribeOn(Schedulers.computation())
                        .observeOn(Schedulers.computation())
                        .subscribe(isNeedDelete -> {
                            // The subscriber stays on a computation thread, so this delete also
                            // runs off the main thread; only a real FeedHistory row triggers it,
                            // keyed by its timestamp, and the false placeholder falls through.
                            if (isNeedDelete instanceof FeedHistory) {
                                FeedHistory endHistory = (FeedHistory) isNeedDelete;
                                if (endHistory != null) {
                                    AppDatabase.getDatabase(App.getContext()).feedHistoryDao().delete(endHistory.getTimeStamp());
                                }
                            }
                        }, throwable -> {
                            MyLog.e(throwable, "MainActivity check apk update fail");
                        })
        );


    }

    @Override
    protected void onResume() {
        super.onResume();
        GuideHelper.markActive();
    }

    @Override
    public void finishActivity() {
        // Replaces the base class's finish path so the activity and its fragments stay alive; with
        // false, the task moves back only if this activity is the root of its task.
        moveTaskToBack(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so that loadMainFragment reads the new intent's URI, not the
        // launch URI.
        setIntent(intent);
        super.onNewIntent(intent);
        loadMainFragment();
    }

    private void loadMainFragment() {
        // Can be null, for example when the activity is launched without a URI.
        Uri data = getIntent().getData();
        MainFragment mainFrag = findFragment(MainFragment.class);
        if (mainFrag == null) {
            // On the first load the fragment receives the URI through newInstance.
            loadRootFragment(R.id.container, MainFragment.newInstance(data));
        } else {
            Bundle bundle = mainFrag.getArguments();
            // For an existing fragment the new URI is written into its arguments under "raw_uri";
            // with no URI its previous arguments are kept unchanged.
            if (null != data) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putString("raw_uri", data.toString());
            }
            mainFrag.setArguments(bundle);
            // start brings back the existing instance instead of creating a second one.
            start(mainFrag);
        }
    }

    @Override
    protected void onDestroy() {
        if (mCompositeDisposable != null) {
            // clear disposes of all pending jobs so no callback reaches this activity after
            // destruction, while the container itself stays usable.
            mCompositeDisposable.clear();
        }
        super.onDestroy();
    }
}
