package com.wa.sdk.social.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WASharePhotoContent extends WAShareContent<WASharePhotoContent, WAShareContent.Builder> {

    private final List<WASharePhoto> photos;

    private WASharePhotoContent(Builder builder){
        super(builder);
        // An unmodifiable view of the builder's list, not a copy. Callers cannot change it, but
        // photos added later through the same builder will appear in it.
        photos = Collections.unmodifiableList(builder.photos);
    }


    public List<WASharePhoto> getPhotos(){
        return photos;
    }


    public static class Builder extends WAShareContent.Builder<WASharePhotoContent, Builder>{

        private final List<WASharePhoto> photos = new ArrayList<>();

        public Builder() {
        }

    /**
     *
     * @param photos
     * @return
     * {@link Builder}
     */
        public Builder addPhotos(List<WASharePhoto> photos){
            // A null list is ignored, and null entries inside it are skipped by addPhoto.
            if (photos != null) {
                for (WASharePhoto photo : photos) {
                    addPhoto(photo);
                }
            }
            return this;
        }

    /**
     * NOTE: this will clear the list you have previously added, and will not add null values.
     * @param photos
     * List of {@link WASharePhoto}
     * @return
     */
        public Builder setPhotos(List<WASharePhoto> photos) {
            // Clears before adding, so passing null leaves no photos at all.
            this.photos.clear();
            addPhotos(photos);
            return this;
        }

        @Override
        public WASharePhotoContent build() {
            return new WASharePhotoContent(this);
        }

    /**
     *
     * @param photo
     * {@link WASharePhoto}
     * @return
     */
        public Builder addPhoto(WASharePhoto photo) {
            // Null photos are silently dropped, so the list never holds null.
            if (photo != null) {
                photos.add(photo);
            }
            return this;
        }
    }
}
