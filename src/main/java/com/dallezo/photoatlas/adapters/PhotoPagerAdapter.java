/*
 * Feeds a ViewPager the detail pages of a list of photos. The setters store the shared mode,
 * largest dimension and token, and getItem passes them to each new PhotoDetailFragment. Call the
 * setters before any page is created. FragmentStatePagerAdapter keeps the fragments it has made
 * and their saved state, so later changes reach only pages built afterwards.
 */
package com.dallezo.photoatlas.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dallezo.photoatlas.fragments.PhotoDetailFragment;
import com.dallezo.photoatlas.models.FlickrPhoto;

import java.util.ArrayList;

import org.scribe.model.Token;

/**
 * Pages of the photo details: one PhotoDetailFragment for each photo, all with the same mode,
 * screen dimension and token.
 */
public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<FlickrPhoto> photos;
    private String mode;
    private float largestDimension;
    private Token token;

    public PhotoPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setLargestDimension(float largestDimension) {
        this.largestDimension = largestDimension;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public void setPhotos(ArrayList<FlickrPhoto> photos) {
        this.photos = photos;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    public Fragment getItem(int position) {
        return PhotoDetailFragment.newInstance(photos.get(position), mode, largestDimension, token);
    }

    @Override
    public int getCount() {
        // Until setPhotos has been called, the pager has no pages.
        return photos == null ? 0 : photos.size();
    }
}
