/*
 * Binds a grid of theme entries to rows that show an icon, a name, the download count, the size
 * and a status badge. getView reuses each row's ViewCache tag, casts the item to ThemeListData and
 * picks the badge by the item's type. Badges depend on a local ".info" file, the global theme ID,
 * the per-contact lookup in ContactMode and the update list read from localC.json. Icons come from
 * AsyncImageLoader, and each ImageView is tagged with its icon path so a late callback can find
 * the matching view in gridView. The public clear methods remove cached icons using the same path
 * keys as getView.
 */
package com.solvano.hunter.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.solvano.R;
import com.solvano.contact.ContactMode;
import com.solvano.hunter.data.BaseData;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.UrlUtils;
import com.solvano.hunter.utils.mConfig;
import com.solvano.hunter.view.AsyncImageLoader;
import com.solvano.hunter.view.ViewCache;
import com.solvano.theme.update.UpdateThemeModel;
import com.solvano.theme.update.UpdateThemeType;

import java.util.List;

public class ImageAndTextListAdapter extends ArrayAdapter<BaseData>
{
    /**
     * Shared bitmap loader for all rows; clearOneIconCache must pass the same key that getView
     * builds for an item.
     */
    private AsyncImageLoader asyncImageLoader;
    /**
     * Used by the async callback to look up the view that still carries the loaded icon's tag,
     * since rows are recycled while loading.
     */
    private GridView gridView;
    /**
     * Theme IDs that need an update, read from localC.json; may be null, which initType0Flag
     * checks before scanning.
     */
    private UpdateThemeType cTypeUpdateTid = null;

    public ImageAndTextListAdapter(Activity activity, List<BaseData> imageAndTexts, GridView gv)
    {
        super(activity, 0, imageAndTexts);
        gridView = gv;
        asyncImageLoader = new AsyncImageLoader();
        //初始化需要升级的主题
        updateCTypeUpdateTid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup paramViewGroup)
    {
        // A new row is inflated only when no recycled view is given; the ViewCache holder is
        // stored as the tag and fetched back on reuse.
        View rowView = convertView;
        Activity activity = (Activity)getContext();
        ViewCache viewCache;
        if (rowView == null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.pitem, null);
            // Cache views
            viewCache = new ViewCache(rowView);
            // cache view fields into the holder
            rowView.setTag(viewCache);
        }
        else
        {
            viewCache = (ViewCache)rowView.getTag();
        }
        // Every item must be a ThemeListData; another BaseData subtype would throw
        // ClassCastException here.
        ThemeListData imageAndText = (ThemeListData)getItem(position);

        ImageView imgFlag = viewCache.getFlagImage();
        // The badge is hidden first because a recycled row keeps the previous item's visibility.
        // Each init method shows it only on a match, so a null tid or a type other than 0, 1, 3 or
        // 4 leaves it hidden.
        imgFlag.setVisibility(View.INVISIBLE);
        if (imageAndText.tid != null)
        {
            switch (imageAndText.type)
            {
                case 0:
                    initType0Flag(imageAndText, imgFlag);
                    break;
                case 1:
                    initType1Flag(imageAndText, imgFlag);
                    break;
                case 3:
                {
                    initType3Flag(imageAndText, imgFlag);
                    break;
                }
                case 4:
                {
                    initType4Flag(imageAndText, imgFlag);
                    break;
                }
            }
        }

        // Set the icon image
        ImageView imageView = viewCache.getImageView();
        imageView.setVisibility(View.VISIBLE);
        String themeDir = null;
        // The loader's directory name is the tid for type 4 items and the theme name for all
        // others.
        if (imageAndText.type == 4)
            themeDir = imageAndText.tid;
        else
            themeDir = imageAndText.tname;
        String filepath = DataModel.getInstance().sdFilePath+mConfig.PATH_THEME_ICON;
        String icpath = null;
        // Without an icon URL the key is the local icon path, e.g. tid "t42" gives sdFilePath +
        // PATH_THEME_ICON + "t42".
        if(imageAndText.iconurl==null){
            icpath = filepath+imageAndText.tid;
        }else{
            icpath = imageAndText.iconurl;
        }
        // Built-in type 1 themes use bundled drawables: "default1" gets one image and every other
        // tid the second. The tag is cleared so a pending callback for the row's previous item
        // cannot find this view.
        if (imageAndText.type == 1)
        {
            imageView.setTag(null);
            if (imageAndText.tid.equals("default1"))
                imageView.setImageResource(R.drawable.d1_s_t);
            else
                imageView.setImageResource(R.drawable.d2_s_t);
        }
        else
        {
            // The tag must be set before loading so the callback's findViewWithTag(imageUrl)
            // matches. If the row has since been rebound to another path, the lookup returns null
            // and the late bitmap is dropped.
            imageView.setTag(icpath);
            Bitmap cachedImage = asyncImageLoader.loadDrawable_onlineIcon(icpath, filepath, themeDir, new AsyncImageLoader.ImageCallback()
            {
                public void imageLoaded(Bitmap imageDrawable, String imageUrl)
                {
                    ImageView imageViewByTag = (ImageView)gridView.findViewWithTag(imageUrl);
                    if (imageViewByTag != null && imageDrawable != null)
                    {
                        imageViewByTag.setImageBitmap(imageDrawable);
                    }
                }
            });
            // The placeholder shows until the callback supplies the bitmap; a cached bitmap is
            // shown at once.
            if (cachedImage == null)
                imageView.setImageResource(R.drawable.s_def);
            else
                imageView.setImageBitmap(cachedImage);
        }

        // Set the text(name) field
        TextView textView = viewCache.getTextView();
        textView.setText(imageAndText.tname);

        TextView themeDownLoadCount = viewCache.getDownLoadCountView();
        TextView themeSize = viewCache.getThemeSizeView();
        // Count and size are shown as received, behind fixed Chinese labels.
        themeDownLoadCount.setText("下载：" + imageAndText.info_downloadnum);
        themeSize.setText("大小：" + imageAndText.info_size);
        // Return the list item
        return rowView;
    }

    /**
     * Requires the theme's ".info" file to exist. The order gives precedence: a pending update
     * wins over in use globally, which wins over in use for a contact; with no match the badge
     * stays hidden.
     */
    private void initType0Flag(ThemeListData tld, ImageView imgFlag)
    {
        if (tld != null && tld.tid != null && FileUtils.fileIsExists(UrlUtils.getThemeFile(tld.tid)+".info")){
            if (cTypeUpdateTid != null){
                // Linear scan of the update list; the first equal ID shows the update badge and
                // skips the in-use checks.
                for (int i=0; i<cTypeUpdateTid.getItemCount(); i++){
                    if (tld.tid.equals(cTypeUpdateTid.getItem(i))){
                        imgFlag.setVisibility(View.VISIBLE);
                        imgFlag.setImageResource(R.drawable.collect_flag_need_update);
                        return;
                    }
                }
            }
            if (tld.tid.equals(DataModel.getInstance().themeID)){
                imgFlag.setVisibility(View.VISIBLE);
                imgFlag.setImageResource(R.drawable.collect_flag_all_useing);
            }
            else if(ContactMode.findItemById(getContext(), tld.tid)){//查询个人列表
                imgFlag.setVisibility(View.VISIBLE);
                imgFlag.setImageResource(R.drawable.collect_flag_one_useing);
            }
        }
    }

    /**
     * Only the two built-in IDs can get a badge, using the same global-then-contact order as type
     * 0.
     */
    private void initType1Flag(ThemeListData tld, ImageView imgFlag)
    {
        if (tld.tid.equals("default1") || tld.tid.equals("default2"))
        {
            if (tld.tid.equals(DataModel.getInstance().themeID))
            {
                imgFlag.setVisibility(View.VISIBLE);
                imgFlag.setImageResource(R.drawable.collect_flag_all_useing);
            }
            else
            if (ContactMode.findItemById(getContext(), tld.tid))
            {//查询个人列表
                imgFlag.setVisibility(View.VISIBLE);
                imgFlag.setImageResource(R.drawable.collect_flag_one_useing);
            }
        }
    }

    /**
     * Uses the non-collect drawable set. Any item whose ".info" file exists gets a badge, falling
     * back to "downloaded" when it is not in use.
     */
    private void initType3Flag(ThemeListData tld, ImageView imgFlag)
    {
        if (FileUtils.fileIsExists(UrlUtils.getThemeFile(tld.tid)+".info")){
            if (tld.tid.equals(DataModel.getInstance().themeID))
            {
                imgFlag.setVisibility(View.VISIBLE);
                imgFlag.setImageResource(R.drawable.flag_all_useing);
            }
            else if(ContactMode.findItemById(getContext(), tld.tid))
            {//查询个人列表
                imgFlag.setVisibility(View.VISIBLE);
                imgFlag.setImageResource(R.drawable.flag_one_useing);
            }
            else
            {//已经下载
                imgFlag.setVisibility(View.VISIBLE);
                imgFlag.setImageResource(R.drawable.flag_downloaded);
            }
        }
    }

    /**
     * Checks in-use status without requiring an ".info" file.
     */
    private void initType4Flag(ThemeListData tld, ImageView imgFlag)
    {
        if (tld.tid.equals(DataModel.getInstance().themeID)){
            imgFlag.setVisibility(View.VISIBLE);
            imgFlag.setImageResource(R.drawable.collect_flag_all_useing);
        }
        else if(ContactMode.findItemById(getContext(), tld.tid)){//查询个人列表
            imgFlag.setVisibility(View.VISIBLE);
            imgFlag.setImageResource(R.drawable.collect_flag_one_useing);
        }

    }

    /**
     * 初始化需要升级的主题列表
     */
    public void updateCTypeUpdateTid(){
        // Re-reads localC.json from the config directory; visible rows pick up the new list only
        // when getView runs again.
        String configPath = DataModel.getInstance().sdFilePath+mConfig.PATH_solvano_CONFIG;
        cTypeUpdateTid = UpdateThemeModel.parseUpdateType(configPath+"localC.json");
    }


    /**
     * 清除所有缓存
     */
    public void clearAllIconCache(){
        // The null check guards a loader that is otherwise always set in the constructor.
        if (asyncImageLoader!=null)
            asyncImageLoader.clearBMP();
    }

    /**
     * 清除指定图标缓存
     * @param position
     */
    public void clearOneIconCache(int position){
        // Positions at or past getCount() are ignored. The key is chosen as in getView: the
        // iconurl if present, otherwise the local icon path built from tid.
        if (asyncImageLoader!=null)
            if (position<getCount()){
                ThemeListData tld = (ThemeListData)getItem(position);
                if (tld!=null){
                    if(tld.iconurl==null){
                        String filepath = DataModel.getInstance().sdFilePath+mConfig.PATH_THEME_ICON;
                        String icpath = filepath + tld.tid;
                        asyncImageLoader.clearBMP(icpath);
                    }else{
                        asyncImageLoader.clearBMP(tld.iconurl);
                    }
                }
            }
    }
}
