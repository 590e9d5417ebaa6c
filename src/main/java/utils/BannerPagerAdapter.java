/*
 * Feeds a ViewPager one new ImageView per image, and a Picasso request fills each page
 * asynchronously from that image's message field.
 */
package utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

import model.Advertisement;

/** The gallery's pages: one image each, loaded from the address the service gives in the image's message. */
public class BannerPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<Advertisement> images;

    public BannerPagerAdapter(Context context, List<Advertisement> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The list is read live, so a pager only sees a change to it after notifyDataSetChanged.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Picasso loads in the background, so a page may appear empty until the image arrives.
        Picasso.get().load(images.get(position).message).into(page);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key returned by instantiateItem is the view, so it is removed from the container
        // directly.
        container.removeView((View) object);
    }
}
