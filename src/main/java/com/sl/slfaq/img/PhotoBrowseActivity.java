/*
 * Pages are built lazily by a PagerAdapter that creates an ImageView on demand and has Glide load
 * the URL into it. The list is read from the intent before the adapter is set, so the pager's
 * first count already reflects it.
 */
package com.sl.slfaq.img;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.sl.slfaq.R;
import com.sl.slfaq.base.BaseCompatActivity;

import java.util.List;

/**
 * Shows the "imgs" URLs one per page, opened at "index".
 */
public class PhotoBrowseActivity extends BaseCompatActivity {
    ViewPager mViewPager;
    List<String> mImgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_browse);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Null when the intent has no "imgs" extra; getCount then reports zero pages, so
        // instantiateItem is never asked for one.
        mImgs = getIntent().getStringArrayListExtra("imgs");
        mViewPager = findViewById(R.id.photo_browse_viewpager);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImgs == null ? 0 : mImgs.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the ImageView itself, which is why identity is enough here
                // and why destroyItem can cast the object back to a View.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PhotoBrowseActivity.this);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Glide.with(PhotoBrowseActivity.this).load(mImgs.get(position)).into(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // ViewPager clamps the position to the page range, so an index past the end opens the last
        // page; with two images and index 1 the second page shows.
        mViewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }
}
