/*
 * Holds the process-wide Application instance and sets up app-wide services in a fixed order in
 * onCreate. Native loading comes first, then the debug tools, the user repository, analytics, push
 * and share, and last the Fresco image pipeline and Fragmentation. Each step between the debug
 * tools and the end is wrapped in a DebugTool trace section, so startup cost is timed per step.
 * getInstance and getContext return the same static instance, which onCreate assigns.
 */
package com.pt.leo;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.android.m.fragmentation.Fragmentation;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.soloader.SoLoader;
import com.pt.leo.analytics.AnalyticsConfigure;
import com.pt.leo.api.CombineOkHttpFetcher;
import com.pt.leo.api.GifExecutorSupplier;
import com.pt.leo.api.HttpClient;
import com.pt.leo.mipush.MiPushHelper;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.share.ShareHelper;
import com.pt.leo.util.DebugTool;
import com.squareup.leakcanary.LeakCanary;

import me.leo.imageviewer.biv.BigImageViewer;
import me.leo.imageviewer.biv.fresco.FrescoImageLoader;

import okhttp3.OkHttpClient;

public class App extends MultiDexApplication {

    /**
     * Null until onCreate runs; getInstance and getContext both return this field.
     */
    private static App sInstance;

    public static App getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return App.sInstance;
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate and every init call, so code run during init that calls
        // App.getContext sees a non-null value.
        sInstance = this;
        super.onCreate();
        // Prepares native-library loading before Flipper and the Fresco pipeline below need it.
        SoLoader.init(this, false);

        installFlipper();
        installLeakCanary();

        // Every traceBeginSection is paired with a traceEndSection; an unmatched begin would leave
        // the trace section open.
        DebugTool.traceBeginSection("UserRepository init");
        UserSelfRepository.getInstance().init();
        DebugTool.traceEndSection();

        DebugTool.traceBeginSection("AnalyticsConfigure init");
        AnalyticsConfigure.init(this);
        DebugTool.traceEndSection();

        DebugTool.traceBeginSection("push init");
        MiPushHelper.init(this);
        DebugTool.traceEndSection();

        DebugTool.traceBeginSection("share init");
        ShareHelper.init(this);
        DebugTool.traceEndSection();

        DebugTool.traceBeginSection("fresco init");
        initFresco();
        // Fragmentation setup runs inside the "fresco init" trace section, so its time is counted
        // there.
        initFragmentation();
        DebugTool.traceEndSection();
    }

    private void initFresco() {
        // The same client instance goes to the pipeline builder and to CombineOkHttpFetcher, so
        // both use one OkHttpClient.
        final OkHttpClient client = HttpClient.createNewOkHttpClient();
        PoolFactory poolFactory = new PoolFactory(PoolConfig.newBuilder().build());
        // The GIF executor's thread count is sized to the maximum thread count of the default
        // byte-array pool.
        int numThreads = poolFactory.getFlexByteArrayPoolMaxNumThreads();
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory
                .newBuilder(this, client)
                .setProgressiveJpegConfig(new SimpleProgressiveJpegConfig())
                .setResizeAndRotateEnabledForNetwork(true)
                .setDownsampleEnabled(true)
                .setNetworkFetcher(new CombineOkHttpFetcher(client))
                .setExecutorSupplier(new GifExecutorSupplier(numThreads))
                .build();
        // Changes the shared default request config, so progressive rendering applies to every
        // request that does not set its own value.
        ImagePipelineConfig.getDefaultImageRequestConfig().setProgressiveRenderingEnabled(true);
        BigImageViewer.initialize(FrescoImageLoader.with(this, config));
    }

    private void initFragmentation() {
        Fragmentation.builder()
                // 设置 栈视图 模式为 悬浮球模式   SHAKE: 摇一摇唤出  总开关：debug()
                .stackViewMode(Fragmentation.BUBBLE)
                .debug(false)
                .install();
    }

    private void installLeakCanary() {
        // onCreate also runs in the heap-analyzer process. Only the LeakCanary install is skipped
        // there; the other init steps still run.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }

        LeakCanary.install(this);
    }

    private void installFlipper() {
        DebugTool.installFlipper(this);
    }
}
