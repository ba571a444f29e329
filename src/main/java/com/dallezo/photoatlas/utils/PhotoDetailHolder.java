package com.dallezo.photoatlas.utils;

import com.dallezo.photoatlas.models.PhotoDetailInfo;

/**
 * Item wrapper that pairs a PhotoDetailInfo with the inherited error message and success flag.
 */
public class PhotoDetailHolder extends ItemBase {
    private PhotoDetailInfo photoDetail;

    public void setPhotoDetail(PhotoDetailInfo detail) { photoDetail = detail; }

    public PhotoDetailInfo getPhotoDetail() { return photoDetail; }
}
