/*
 * Subclasses build holders in createViewHolder and fill them from a model in bindView. getType
 * returns the class given at construction, and the optional context serves getContext and inflate.
 */
package me.leo.recyclerviewadaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

/**
 * Creates and binds the rows of one model class; an adapter picks the renderer registered for
 * each row's model class.
 */
public abstract class ViewRenderer<M, VH extends ViewHolder> {
    private final Class<M> mType;
    private final Context mContext;

    public ViewRenderer(@NonNull Class<M> type) {
        // Without a context, getContext returns null and inflate relies on a non-null parent.
        this(type, null);
    }

    public ViewRenderer(@NonNull Class<M> type, Context context) {
        mType = type;
        mContext = context;
    }

    public abstract void bindView(@NonNull M model, @NonNull VH holder);

    @NonNull
    public abstract VH createViewHolder(ViewGroup parent);

    /** The model class this renderer draws. */
    public Class<M> getType() {
        return mType;
    }

    /** The context given at construction, else null. */
    protected Context getContext() {
        return mContext;
    }

    /** Inflates with the parent's context (the renderer's own when there is no parent). */
    protected View inflate(@LayoutRes int layoutId, ViewGroup parent, boolean attachToRoot) {
        // A non-null parent also gives the inflated root its layout params, and attachToRoot only
        // takes effect when there is a parent.
        Context context = parent != null ? parent.getContext() : mContext;
        return LayoutInflater.from(context).inflate(layoutId, parent, attachToRoot);
    }
}
