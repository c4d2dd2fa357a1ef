/*
 * Fills the contact theme grid from ThemeListData items and reuses cell views through a
 * ContactCollectViewCache kept in each view's tag. A corner flag marks a theme that is the global
 * current theme (DataModel.themeID) or is assigned to some contact (ContactMode.findItemById).
 * Built-in type 1 icons come from drawables; other icons load through AsyncImageLoader, with the
 * ImageView tagged by its URL so the callback only updates a cell that still shows that URL.
 */
package com.solvano.contact;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.solvano.R;
import com.solvano.hunter.data.BaseData;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.hunter.view.AsyncImageLoader;

import java.util.List;

public class ContactCollectAdapter extends ArrayAdapter<BaseData> {
    private AsyncImageLoader asyncImageLoader;
    private GridView gridView;
    private int part = 0;

    public ContactCollectAdapter(final Activity context, final List<BaseData> imageAndTexts, final GridView gridView) {
        // The resource id 0 is never used for inflation because getView inflates its own layout.
        super(context, 0, imageAndTexts);
        this.gridView = gridView;
        asyncImageLoader = new AsyncImageLoader();
    }

    public void setPart(int part) {
        this.part = part;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Reuse/initialize the viewCache element
        final Activity activity = (Activity) getContext();
        DataModel.getInstance().getThemeData();
        View rowView;
        ContactCollectViewCache viewCache;

        if (convertView == null) {
            // Inflate a new view and setup the view viewCache for future reference
            rowView = activity.getLayoutInflater().inflate(R.layout.contact_collect_pitem, null);

            // Cache the view fields for the object
            // Setting the tag on the view holder for later use
            viewCache = new ContactCollectViewCache(rowView);
            rowView.setTag(viewCache);
        } else {
            rowView = convertView;
            viewCache = (ContactCollectViewCache) rowView.getTag();
        }

        // Retrieve the object for this row
        final ThemeListData imageAndText = (ThemeListData) getItem(position);

        ImageView imgFlag = viewCache.getFlagImage();
        // Reset first because a recycled cell may still show the flag of its previous item.
        imgFlag.setVisibility(View.INVISIBLE);

        if (imageAndText.tid != null) {
            switch (imageAndText.type) {
                case 0:
                    initType0Flag(imageAndText, imgFlag);
                    break;
                case 1:
                    initType1Flag(imageAndText, imgFlag);
                    break;
                case 4:
                    initType4Flag(imageAndText, imgFlag);
                    break;
                default:
                    break;
            }
        }

        final ImageView imageView = viewCache.getImageView();
        imageView.setVisibility(View.VISIBLE);
        String themeIconName;
        // The cached icon file is named by tid for type 4 and by tname for other types.
        if (imageAndText.type == 4) {
            themeIconName = imageAndText.tid;
        } else {
            themeIconName = imageAndText.tname;
        }
        String filepath = DataModel.getInstance().sdFilePath + mConfig.PATH_THEME_ICON;
        // Without an iconurl the local icon file is used; for tid "t1" that is
        // sdFilePath+PATH_THEME_ICON+"t1".
        String imageUrl = imageAndText.iconurl == null ? filepath + imageAndText.tid : imageAndText.iconurl;
        if (imageAndText.type == 1) {
            // Clearing the tag stops a late icon callback, started while this recycled cell showed
            // another theme, from finding and overwriting it. Part 0 picks d1_s_t for "default1"
            // and d2_s_t otherwise; other parts leave the image unchanged.
            imageView.setTag(null);
            switch (imageAndText.part) {
                case 0:
                    if (imageAndText.tid.equals("default1")) {
                        imageView.setImageResource(R.drawable.d1_s_t);
                    } else {
                        imageView.setImageResource(R.drawable.d2_s_t);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // 以图片地址作为标签，回调时按标签找到对应的ImageView，避免加载错位
            imageView.setTag(imageUrl);
            Bitmap cachedImage = asyncImageLoader.loadDrawable_onlineIcon(imageUrl, filepath, themeIconName, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                    // When a cell has been recycled, its tag no longer matches, the search returns
                    // null and the bitmap is dropped.
                    ImageView imageViewByTag = (ImageView) gridView.findViewWithTag(imageUrl);
                    if (imageViewByTag != null && imageDrawable != null) {
                        imageViewByTag.setImageBitmap(imageDrawable);
                    }
                }
            });

            // A null result means the icon is not cached yet, so a placeholder shows until the
            // callback sets the bitmap.
            if (cachedImage == null) {
                imageView.setImageResource(R.drawable.s_def);
            } else {
                imageView.setImageBitmap(cachedImage);
            }
        }
        TextView textView = viewCache.getTextView();
        // Type 2 items always show a fixed label instead of their tname.
        if (imageAndText.type == 2) {
            textView.setText("备份主题");
        } else {
            textView.setText(imageAndText.tname);
        }
        return rowView;
    }

    /**
     * Downloaded themes get a flag only when their ".info" file exists. Being the global theme
     * takes priority over being assigned to a single contact.
     */
    private void initType0Flag(ThemeListData tld, ImageView imgFlag) {
        if (FileUtils.fileIsExists(UrlUtils.getThemeFile(tld.tid) + ".info")) {
            if (tld.tid.equals(DataModel.getInstance().themeID)) {
                imgFlag.setVisibility(View.VISIBLE);
                imgFlag.setImageResource(R.drawable.collect_flag_all_useing);
            } else if (ContactMode.findItemById(getContext(), tld.tid)) {
                imgFlag.setVisibility(View.VISIBLE);
                imgFlag.setImageResource(R.drawable.collect_flag_one_useing);
            }
        }
    }

    private void initType1Flag(ThemeListData tld, ImageView imgFlag) {
        // Only the two built-in ids can get a flag.
        if (tld.tid.equals("default1") || tld.tid.equals("default2")) {
            if (tld.tid.equals(DataModel.getInstance().themeID)) {
                imgFlag.setVisibility(View.VISIBLE);
                imgFlag.setImageResource(R.drawable.collect_flag_all_useing);
            } else if (ContactMode.findItemById(getContext(), tld.tid)) {
                imgFlag.setVisibility(View.VISIBLE);
                imgFlag.setImageResource(R.drawable.collect_flag_one_useing);
            }
        }
    }

    private void initType4Flag(ThemeListData tld, ImageView imgFlag) {
        // Type 4 themes get no file check before the flag test.
        if (tld.tid.equals(DataModel.getInstance().themeID)) {
            imgFlag.setVisibility(View.VISIBLE);
            imgFlag.setImageResource(R.drawable.collect_flag_all_useing);
        } else if (ContactMode.findItemById(getContext(), tld.tid)) {
            imgFlag.setVisibility(View.VISIBLE);
            imgFlag.setImageResource(R.drawable.collect_flag_one_useing);
        }
    }
}
