// Stand-in for IndexableRecyclerView (me.yokeyword.indexablerv), which the registry doesn't serve: a
// RecyclerView of the rows of its header adapters, with a bar of their index letters on the right.
// Touching a letter scrolls its rows to the top and, after setOverlayStyle_Center, shows the letter
// large in the middle while the finger is down.
package me.yokeyword.indexablerv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Only header adapters are shown here; the library's IndexableLayout also takes a main
 * IndexableAdapter through setAdapter, sorts its entities by pinyin and fills the index bar with
 * their letters.
 */
public class IndexableLayout extends FrameLayout {

    private static final int TYPE_TITLE = Integer.MIN_VALUE;

    private final RecyclerView recyclerView;
    private final IndexBar indexBar;
    private final List<IndexableHeaderAdapter<?>> headers = new ArrayList<>();
    private final RowsAdapter rows = new RowsAdapter();
    private TextView overlay;

    public IndexableLayout(Context context) {
        this(context, null);
    }

    /**
     * attrs reach only FrameLayout here; the library's IndexableLayout also reads its indexBar_
     * styling attributes (text color, size, background) from them.
     */
    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setAdapter(rows);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indexBar = new IndexBar(context);
        addView(indexBar, new LayoutParams(dp(24), LayoutParams.MATCH_PARENT, Gravity.END));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    /** Shows the touched index letter large in the middle of the layout. */
    public void setOverlayStyle_Center() {
        if (overlay != null) return;
        overlay = new TextView(getContext());
        overlay.setGravity(Gravity.CENTER);
        overlay.setTextColor(0xFFFFFFFF);
        overlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x99000000);
        background.setCornerRadius(dp(8));
        overlay.setBackground(background);
        overlay.setVisibility(GONE);
        addView(overlay, new LayoutParams(dp(72), dp(72), Gravity.CENTER));
    }

    public <T> void addHeaderAdapter(IndexableHeaderAdapter<T> adapter) {
        headers.add(adapter);
        rows.notifyDataSetChanged();
        indexBar.invalidate();
    }

    /** The adapter position of the first row (title or item) of the given header. */
    private int firstRowOf(int header) {
        int position = 0;
        for (int i = 0; i < header; i++) position += rowCount(headers.get(i));
        return position;
    }

    private static int rowCount(IndexableHeaderAdapter<?> header) {
        return header.getItems().size() + (header.getIndexTitle() != null ? 1 : 0);
    }

    private void jumpTo(int header) {
        int position = firstRowOf(header);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        if (overlay != null) {
            overlay.setText(headers.get(header).getIndex());
            overlay.setVisibility(VISIBLE);
        }
    }

    /** The rows of all header adapters, each one's title row first. */
    private class RowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            int count = 0;
            for (IndexableHeaderAdapter<?> header : headers) count += rowCount(header);
            return count;
        }

        /** {header index, item index or -1 for the title row} */
        private int[] locate(int position) {
            for (int i = 0; i < headers.size(); i++) {
                IndexableHeaderAdapter<?> header = headers.get(i);
                if (header.getIndexTitle() != null) {
                    if (position == 0) return new int[]{i, -1};
                    position--;
                }
                if (position < header.getItems().size()) return new int[]{i, position};
                position -= header.getItems().size();
            }
            throw new IndexOutOfBoundsException();
        }

        @Override
        public int getItemViewType(int position) {
            int[] at = locate(position);
            return at[1] < 0 ? TYPE_TITLE : headers.get(at[0]).getItemViewType();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) {
                // Title rows scroll away with the list here; the library keeps the current one
                // pinned at the top as a sticky header.
                TextView title = new TextView(parent.getContext());
                title.setPadding(dp(16), dp(4), dp(16), dp(4));
                title.setBackgroundColor(0xFFF0F0F0);
                title.setTextColor(0xFF666666);
                title.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(title) {
                };
            }
            for (IndexableHeaderAdapter<?> header : headers) {
                if (header.getItemViewType() == viewType) return header.onCreateContentViewHolder(parent);
            }
            throw new IllegalStateException("no header adapter of view type " + viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int[] at = locate(position);
            if (at[1] < 0) {
                ((TextView) holder.itemView).setText(headers.get(at[0]).getIndexTitle());
            } else {
                bind(headers.get(at[0]), holder, at[1]);
            }
        }

        private <T> void bind(IndexableHeaderAdapter<T> header, RecyclerView.ViewHolder holder, int item) {
            header.onBindContentViewHolder(holder, header.getItems().get(item));
        }
    }

    /** The column of index letters, one per header adapter. */
    private class IndexBar extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        IndexBar(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(0xFF666666);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        }

        private float letterHeight() {
            return paint.getTextSize() * 1.6f;
        }

        private float top() {
            return (getHeight() - letterHeight() * headers.size()) / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Paint.FontMetrics fm = paint.getFontMetrics();
            for (int i = 0; i < headers.size(); i++) {
                float cy = top() + (i + 0.5f) * letterHeight();
                canvas.drawText(headers.get(i).getIndex(), getWidth() / 2f, cy - (fm.ascent + fm.descent) / 2, paint);
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (headers.isEmpty()) return false;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    int index = (int) ((event.getY() - top()) / letterHeight());
                    jumpTo(Math.max(0, Math.min(headers.size() - 1, index)));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (overlay != null) overlay.setVisibility(GONE);
                    return true;
                default:
                    return true;
            }
        }
    }
}
