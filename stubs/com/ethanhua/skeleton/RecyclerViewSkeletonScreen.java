// Stand-in for ethanhua's Skeleton library (com.ethanhua.skeleton.RecyclerViewSkeletonScreen),
// which no registry serves.
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swaps the list's adapter for one that shows count copies of a placeholder layout (with a shimmer
 * band sweeping over them), and puts the real adapter back on hide().
 */
public class RecyclerViewSkeletonScreen implements SkeletonScreen {
    private final RecyclerView mRecyclerView;
    private final RecyclerView.Adapter mActualAdapter;
    private final RecyclerView.Adapter mSkeletonAdapter;
    private final boolean mFrozen;

    private RecyclerViewSkeletonScreen(Builder builder) {
        mRecyclerView = builder.recyclerView;
        mActualAdapter = builder.actualAdapter;
        mFrozen = builder.frozen;
        mSkeletonAdapter = new SkeletonAdapter(builder);
    }

    @Override
    public void show() {
        mRecyclerView.setAdapter(mSkeletonAdapter);
        if (!mRecyclerView.isComputingLayout() && mFrozen) {
            mRecyclerView.suppressLayout(true);
        }
    }

    @Override
    public void hide() {
        mRecyclerView.suppressLayout(false);
        mRecyclerView.setAdapter(mActualAdapter);
    }

    private static class SkeletonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Builder mBuilder;

        SkeletonAdapter(Builder builder) {
            mBuilder = builder;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(mBuilder.layoutRes, parent, false);
            if (mBuilder.shimmer) {
                ShimmerLayout shimmer = new ShimmerLayout(parent.getContext(),
                        ContextCompat.getColor(parent.getContext(), mBuilder.colorRes),
                        mBuilder.angle, mBuilder.duration);
                ViewGroup.LayoutParams params = row.getLayoutParams();
                shimmer.setLayoutParams(new RecyclerView.LayoutParams(params.width, params.height));
                shimmer.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, params.height));
                row = shimmer;
            }
            return new RecyclerView.ViewHolder(row) {
            };
        }

        /**
         * Binds nothing, because each row's shimmer starts by itself when it is attached; the
         * library's adapter instead sets up and starts the shimmer of each row here.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return mBuilder.count;
        }
    }

    public static class Builder {
        private final RecyclerView recyclerView;
        private RecyclerView.Adapter actualAdapter;
        private boolean shimmer = true;
        private int count = 10;
        /**
         * Stays 0 unless load() is called, so inflating a row then fails with a resource error;
         * the library falls back to a default placeholder layout of its own.
         */
        private int layoutRes;
        /**
         * Defaults to the platform's white, unlike the library, whose default band colour is a
         * colour resource of its own.
         */
        private int colorRes = android.R.color.white;
        private int angle = 20;
        private int duration = 1000;
        private boolean frozen = true;

        Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        /** The list's real adapter, put back by hide(). */
        public Builder adapter(RecyclerView.Adapter adapter) {
            this.actualAdapter = adapter;
            return this;
        }

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        /** The placeholder row layout. */
        public Builder load(int skeletonLayoutResID) {
            this.layoutRes = skeletonLayoutResID;
            return this;
        }

        public Builder shimmer(boolean shimmer) {
            this.shimmer = shimmer;
            return this;
        }

        /** Colour resource of the shimmer band. */
        public Builder color(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        /** Tilt of the shimmer band in degrees. */
        public Builder angle(int angle) {
            this.angle = angle;
            return this;
        }

        /** Time of one sweep in ms. */
        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        /** Whether the list ignores layout requests while the placeholders show. */
        public Builder frozen(boolean frozen) {
            this.frozen = frozen;
            return this;
        }

        public RecyclerViewSkeletonScreen show() {
            RecyclerViewSkeletonScreen screen = new RecyclerViewSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }
}
