/*
 * Fills a list whose rows show either one BookItem each or a group of `columns` ListItems, and
 * draws each row as a line of image cells with a label under each image. When bookItems is set, it
 * wins over listItems in getCount, getItem and getView. getView gets a row's paths from
 * getImagePaths. For each path it decodes a copy from the app storage folder when that file
 * exists, and otherwise starts an ImageLoadTask. Cell sizes come from the screen width read once
 * in the constructor, and each cell passes its path to the shared click listener through its view
 * tag.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.CryptoUtil;

import e.a.c.model.BookItem;

import e.a.d.sync.ImageLoadTask;
import e.a.d.sync.ResultCallback;

import app.net.ListItem;

import jaltetix.mobilegip.hylib_mhu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BookReaderAdapter extends BaseListAdapter {
    /**
     * The constructor replaces this default with its argument. It sets how many cells a row gets
     * and how many ListItems a row groups, but not the cell width, which always divides the screen
     * by 3.
     */
    public int columns = 3;
    public Context context;
    public int gap;
    public View.OnClickListener clickListener;
    public int itemWidth;
    public int itemHeight;
    public LayoutInflater inflater;
    public List<BookItem> bookItems;
    public List<ListItem> listItems;

    public BookReaderAdapter(Context context, int columns, View.OnClickListener clickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.columns = columns;
        double screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        // a third of the screen width minus a 6% gap; the height keeps a 3:4 ratio
        this.gap = (int)(screenWidth / 100.0D * 6.0D);
        // Example: a screen 1080 pixels wide gives gap = (int) 64.8 = 64, itemWidth = 360 - 64 =
        // 296, and itemHeight = (int)(296 / 3 * 4) = 394.
        this.itemWidth = (int)(screenWidth / 3.0D) - this.gap;
        this.itemHeight = (int)(this.itemWidth * 1.0D / 3.0D * 4.0D);
        this.clickListener = clickListener;
    }

    /**
     * For a BookItem row this returns the book's own imageUrls list, not a copy. For a ListItem
     * row, position is a row index, and the loop reads indexes columns*position up to the next
     * row's start, stopping at the list end. With 3 columns and 7 items, row 2 reads only index 6.
     * Items with a null or empty image are skipped, so later images move left into the free cells.
     */
    public final List<String> getImagePaths(int position) {
        ArrayList<String> paths = new ArrayList<>();
        Object object = getItem(position);
        if (object instanceof BookItem)
            return ((BookItem) object).imageUrls;
        if (object instanceof ListItem)
            for (int i = this.columns * position; i < (position + 1) * this.columns && i < this.listItems.size(); i++) {
                ListItem listItem = (ListItem)getItem(i);
                if (listItem.image != null && !listItem.image.isEmpty())
                    paths.add(listItem.image);
            }
        return paths;
    }

    @Override
    public int getCount() {
        if (this.bookItems != null)
            return this.bookItems.size();
        if (this.listItems != null) {
            return (int)Math.ceil(this.listItems.size() * 1.0D / this.columns);
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (this.bookItems != null)
            return this.bookItems.get(position);
        if (this.listItems != null)
            return this.listItems.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReaderHolder readerHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.lp_template_book_reader, null);
            readerHolder = new ReaderHolder((LinearLayout) convertView.findViewById(R.id.imageLayout), (TextView) convertView.findViewById(R.id.title), (ImageView) convertView.findViewById(R.id.more_icon));
            convertView.setTag(readerHolder);
        } else {
            readerHolder = (ReaderHolder)convertView.getTag();
        }
        Object object = getItem(position);
        String title = "";
        if (object instanceof BookItem)
            title = ((BookItem) object).title;
        // Only a BookItem has a title. Otherwise the title and the more icon are removed (GONE);
        // a row with a title shows them again, since a recycled row may have hidden them.
        if (title.isEmpty()) {
            readerHolder.titleView.setVisibility(View.GONE);
            readerHolder.moreIcon.setVisibility(View.GONE);
        } else {
            readerHolder.titleView.setVisibility(View.VISIBLE);
            readerHolder.moreIcon.setVisibility(View.VISIBLE);
        }
        TextView titleView = readerHolder.titleView;
        Object object1 = getItem(position);
        titleView.setText(object1 instanceof BookItem ? ((BookItem) object1).title : "");
        // A recycled row still holds the cells it showed before, so they are removed. Every call
        // builds new cells, so a late load from an earlier bind lands in a view that is no longer
        // in the row.
        readerHolder.imageLayout.removeAllViews();
        int imageCount = getImagePaths(position).size();
        // One cell is built per column even when the row has fewer images, so short rows keep the
        // same spacing. Cells past imageCount get an empty path and load nothing.
        for (int k = 0; k < this.columns; k++) {
            ImageView imageView = new ImageView(this.context);
            int halfGap = this.gap / 2;
            imageView.setPadding(halfGap, 0, halfGap, 0);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(this.itemWidth, this.itemHeight));
            // 此用於圖片
            String path = "";
            if (k < imageCount)
                path = getImagePaths(position).get(k);
            // The local file name is the part of the path from its last "/" on. A path ending in
            // /cover.jpg is looked up as /cover.jpg under CryptoUtil.getStoragePath.
            if (path.length() > 0 && path.indexOf("/") > -1) {
                final String localPath = CryptoUtil.getStoragePath(this.context) + path.substring(path.lastIndexOf("/"));
                final File file = new File(localPath);
                if (file.exists()) {
                    (new Thread() {
                        @Override
                        public void run() {
                            try {
                                // The delay is 50 ms per row over a cycle of ten, so row 13 waits
                                // 3 * 50 = 150 ms and decodes of visible rows are spread out.
                                Thread.sleep(position % 10 * 50);
                            } catch (InterruptedException interruptedException) {
                                interruptedException.printStackTrace();
                            }
                            // The bitmap goes through a Handler on the main looper because views
                            // may only be changed on the UI thread.
                            if (file.exists()) {
                                final Bitmap bm = BitmapFactory.decodeFile(localPath);
                                if (bm != null)
                                    (new Handler(BookReaderAdapter.this.context.getMainLooper())).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setImageBitmap(bm);
                                        }
                                    });
                            }
                        }
                    }).start();
                } else {
                    // The callback sets task.bitmap on the cell only when it is not null.
                    // THREAD_POOL_EXECUTOR lets several loads run at once instead of queuing on
                    // AsyncTask's serial default executor.
                    final ImageLoadTask task = new ImageLoadTask(this.context, path);
                    ResultCallback resultCallback = new ResultCallback() {
                        @Override
                        public void onResult() {
                            Bitmap bitmap = task.bitmap;
                            if (bitmap != null)
                                imageView.setImageBitmap(bitmap);
                        }
                    };
                    task.callbacks.add(resultCallback);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
            TextView textView = new TextView(this.context);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            String label = null;
            // The label is the title of the first ListItem whose image equals this path, so
            // duplicate URLs all show the first title.
            if (this.listItems != null) {
                Iterator<ListItem> iterator = this.listItems.iterator();
                while (iterator.hasNext()) {
                    ListItem listItem = iterator.next();
                    if (listItem.image != null && listItem.image.equals(path)) {
                        label = listItem.title;
                        break;
                    }
                }
            }
            // When no ListItem matched, setText(null) leaves the label blank.
            textView.setText(label);
            LinearLayout linearLayout = new LinearLayout(this.context);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(imageView, 0);
            linearLayout.addView(textView, 1);
            // All cells share one listener, and the tag carries the cell's image path so the
            // listener can tell the cells apart.
            if (this.clickListener != null) {
                linearLayout.setOnClickListener(this.clickListener);
                linearLayout.setTag(path);
            }
            // Weight 1 shares any leftover space equally among the cells, and TOP gravity aligns
            // cells whose labels differ in height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1.0F;
            layoutParams.gravity = Gravity.TOP;
            readerHolder.imageLayout.addView(linearLayout, k, layoutParams);
        }
        return convertView;
    }

    public class ReaderHolder {
        public LinearLayout imageLayout;

        public ImageView moreIcon;

        public TextView titleView;

        public ReaderHolder(LinearLayout imageLayout, TextView titleView, ImageView moreIcon) {
            this.imageLayout = imageLayout;
            this.titleView = titleView;
            this.moreIcon = moreIcon;
        }
    }
}
