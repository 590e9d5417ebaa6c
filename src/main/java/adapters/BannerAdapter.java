/*
 * Supplies the pages of the home screen's banner pager, one per advertisement. Each page is
 * inflated when the pager asks for it and added to the container. The page view itself serves as
 * the key object, so isViewFromObject can match it by identity, and destroyItem removes it when
 * the pager drops the page.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.galnofen.shrinathbus.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import model.Advertisement;

/** The home screen's banners, one page each: its image, if it has one, with its title and message. */
public class BannerAdapter extends PagerAdapter {

    private final Context context;
    private final List<Advertisement> banners;

    public BannerAdapter(Context context, List<Advertisement> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        // A null list gives no pages instead of failing.
        return banners == null ? 0 : banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the whole test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Advertisement banner = banners.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.banner_item, container, false);
        ImageView image = page.findViewById(R.id.banner_item_image);
        if (TextUtils.isEmpty(banner.imageUrl)) {
            // A banner without an image hides the image view, leaving only its title and message.
            image.setVisibility(View.GONE);
        } else {
            // Only spaces are escaped, to %20; "summer offer.jpg" loads as "summer%20offer.jpg",
            // and other characters pass through unchanged.
            Picasso.get().load(banner.imageUrl.replaceAll(" ", "%20")).into(image);
        }
        ((TextView) page.findViewById(R.id.banner_item_title)).setText(banner.title);
        ((TextView) page.findViewById(R.id.banner_item_message)).setText(banner.message);
        // The pager expects instantiateItem to add the page to the container itself; an unadded
        // page would never show.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so the cast always holds.
        container.removeView((View) object);
    }
}
