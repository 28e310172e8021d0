/*
 * Makes a model Parcelable by writing it to JSON with JsonHelper and reading it back on the other
 * side. writeToParcel and the creator must agree: one string out, one string in. A model can be
 * parcelled only if Jackson can both write it and read it back into the same class.
 */
package com.pt.leo.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pt.leo.util.JsonHelper;

import java.io.IOException;

/**
 * Parcels a model as its JSON text, so every nested field travels without hand-written code.
 * Subclasses declare CREATOR = creator(TheirClass.class).
 */
abstract class JsonParcelable implements Parcelable {

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags are ignored; the whole object goes as one string, so large models make large
        // parcels.
        dest.writeString(JsonHelper.toJson(this));
    }

    static <T> Parcelable.Creator<T> creator(Class<T> type) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                try {
                    return JsonHelper.fromJson(source.readString(), type);
                } catch (IOException e) {
                    // A parse failure becomes an unchecked exception, since createFromParcel
                    // cannot throw IOException.
                    throw new IllegalStateException(e);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                // Reflection is needed because a generic T[] cannot be created directly.
                return (T[]) java.lang.reflect.Array.newInstance(type, size);
            }
        };
    }
}
