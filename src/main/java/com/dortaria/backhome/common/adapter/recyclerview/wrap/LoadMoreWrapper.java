/*
 * Sits between the RecyclerView and an inner adapter. Positions 0 to n-1 go to the inner adapter
 * unchanged, and position n is the footer. The inner adapter's notifications are forwarded as the
 * wrapper's own. A whole-list change, whether its own or forwarded, sets the state back to loading
 * and clears loadRequested. Binding the footer while it is loading asks the listener for the next
 * page once, posted so it runs outside layout. showLoadComplete switches the footer to the
 * finished text.
 */
package com.dortaria.backhome.common.adapter.recyclerview.wrap;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dpower.st.owner.R;

/**
 * Wraps a list adapter and adds a footer row after its rows. The footer shows one of two
 * states: loading (it asks {@link OnLoadListener#onLoadMore()} for the next page when it comes
 * into view) and all loaded. A change of the whole list (a refresh, a new page) puts the footer
 * back to loading; callers that know the last page has come call {@link #showLoadComplete()}
 * right after.
 */
public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A value near Integer.MAX_VALUE, so it doesn't clash with small view types such as
     * MultiItemTypeAdapter's delegate indices.
     */
    private static final int ITEM_TYPE_LOAD_MORE = Integer.MAX_VALUE - 2;
    public static final int STATE_LOADING = 1;
    public static final int STATE_COMPLETE = 3;

    private final Context context;
    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter innerAdapter;
    private OnLoadListener onLoadListener;
    /**
     * Starts as loading, so the first bind of the footer asks for a page.
     */
    private int state = STATE_LOADING;
    /** Set when onLoadMore was asked for, so a rebind of the footer doesn't ask again. */
    private boolean loadRequested;

    @SuppressWarnings("rawtypes")
    public LoadMoreWrapper(Context context, RecyclerView.Adapter adapter) {
        this.context = context;
        this.innerAdapter = adapter;
        // Changes announced on the wrapped adapter reach the list through the wrapper.
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition, toPosition);
            }
        });
        // Only onChanged resets the footer; range notifications leave the state as it is.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                state = STATE_LOADING;
                loadRequested = false;
            }
        });
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /** No more pages: the footer says so and asks for nothing more. */
    public void showLoadComplete() {
        setState(STATE_COMPLETE);
    }


    private void setState(int state) {
        this.state = state;
        // Clearing the flag lets a later loading state ask for a page again.
        loadRequested = false;
        // Only the footer is redrawn. With 10 inner rows it is position 10, since getItemCount
        // returns 11.
        notifyItemChanged(getItemCount() - 1);
    }

    private boolean isFooter(int position) {
        // The footer is the position equal to the inner count, for example position 10 with 10
        // inner rows.
        return position == innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? ITEM_TYPE_LOAD_MORE : innerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_LOAD_MORE) {
            View footer = LayoutInflater.from(context).inflate(R.layout.layout_load_more_footer, parent, false);
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        // Inner view types pass through, so the inner adapter makes its own holders.
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isFooter(position)) {
            bindFooter(holder.itemView);
        } else {
            // The position is the same as in the inner adapter, because nothing comes before the
            // inner rows.
            innerAdapter.onBindViewHolder(holder, position);
        }
    }

    private void bindFooter(View footer) {
        TextView textView = footer.findViewById(R.id.tv_load_more);
        // The progress bar shows only while the state is loading.
        footer.findViewById(R.id.pb_load_more).setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_COMPLETE:
                textView.setText(R.string.load_more_complete);
                break;
            default:
                textView.setText(R.string.load_more_loading);
                // The flag makes repeated binds of the footer ask only once per loading state. It
                // is cleared by a whole-list change or by setState.
                if (!loadRequested && onLoadListener != null) {
                    loadRequested = true;
                    // Posted: the listener may change the list, which isn't allowed during layout.
                    footer.post(() -> {
                        // Checked again when the post runs, because showLoadComplete may have been
                        // called, or the listener changed, since the bind.
                        if (state == STATE_LOADING && onLoadListener != null) {
                            onLoadListener.onLoadMore();
                        }
                    });
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Always one more than the inner count. An empty inner list shows just the footer, which
        // then asks for a page.
        return innerAdapter.getItemCount() + 1;
    }

    public interface OnLoadListener {
        void onRetry();

        void onLoadMore();
    }
}
