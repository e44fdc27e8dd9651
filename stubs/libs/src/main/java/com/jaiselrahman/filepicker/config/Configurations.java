// Stands in for com.jaiselrahman:filepicker (no registry here serves it): the picker settings
// FilePickerActivity reads.
package com.jaiselrahman.filepicker.config;

import android.os.Parcel;
import android.os.Parcelable;

public class Configurations implements Parcelable {
    boolean showImages, showFiles, showAudios, showVideos;
    int maxSelection = 1;
    String[] suffixes = {};

    Configurations() {
    }

    public static class Builder {
        private final Configurations c = new Configurations();

        // Permissions, capture and empty files are the system picker's business here.
        public Builder setCheckPermission(boolean check) {
            return this;
        }

        public Builder enableImageCapture(boolean enable) {
            return this;
        }

        public Builder setSkipZeroSizeFiles(boolean skip) {
            return this;
        }

        public Builder setShowImages(boolean show) {
            c.showImages = show;
            return this;
        }

        public Builder setShowFiles(boolean show) {
            c.showFiles = show;
            return this;
        }

        public Builder setShowAudios(boolean show) {
            c.showAudios = show;
            return this;
        }

        public Builder setShowVideos(boolean show) {
            c.showVideos = show;
            return this;
        }

        public Builder setMaxSelection(int max) {
            c.maxSelection = max;
            return this;
        }

        public Builder setSuffixes(String... suffixes) {
            c.suffixes = suffixes;
            return this;
        }

        public Configurations build() {
            return c;
        }
    }

    public boolean isShowImages() {
        return showImages;
    }

    public boolean isShowFiles() {
        return showFiles;
    }

    public boolean isShowAudios() {
        return showAudios;
    }

    public boolean isShowVideos() {
        return showVideos;
    }

    public int getMaxSelection() {
        return maxSelection;
    }

    public String[] getSuffixes() {
        return suffixes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBooleanArray(new boolean[]{showImages, showFiles, showAudios, showVideos});
        out.writeInt(maxSelection);
        out.writeStringArray(suffixes);
    }

    public static final Creator<Configurations> CREATOR = new Creator<Configurations>() {
        @Override
        public Configurations createFromParcel(Parcel in) {
            Configurations c = new Configurations();
            boolean[] show = new boolean[4];
            in.readBooleanArray(show);
            c.showImages = show[0];
            c.showFiles = show[1];
            c.showAudios = show[2];
            c.showVideos = show[3];
            c.maxSelection = in.readInt();
            c.suffixes = in.createStringArray();
            return c;
        }

        @Override
        public Configurations[] newArray(int size) {
            return new Configurations[size];
        }
    };
}
