package obterel.com.personalaccounting.orm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerViewEmptySupport is a class inherits from RecyclerView. It used
 * for showing alternate view when list is empty.
 * This view is inherits from RecyclerView so all functionality of RecyclerView is in
 * this class too.
 */
public class RecyclerViewEmptySupport extends RecyclerView {

    private View emptyView;
    /**
     * One observer is shared by every adapter given to setAdapter. Only onChanged is overridden;
     * the item-range callbacks keep their empty defaults, so visibility is recomputed only on full
     * data-set changes and in setAdapter.
     */
    private android.support.v7.widget.RecyclerView.AdapterDataObserver observer = new android.support.v7.widget.RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            Adapter adapter = getAdapter();
            //first check adapter is not null and empty view was exist.
            if (adapter != null && emptyView != null) {
                if (adapter.getItemCount() == 0) {
                    //if adapter be empty show empty view and hide list view.
                    emptyView.setVisibility(View.VISIBLE);
                    // The list goes GONE, not INVISIBLE, so the empty view can take its place in
                    // the layout.
                    setVisibility(View.GONE);
                } else {
                    //if adapter is not empty show list view and empty view is hidden.
                    emptyView.setVisibility(View.GONE);
                    setVisibility(View.VISIBLE);
                }
            }
        }

    };

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * register adapter to RecyclerView.
     *
     * @param adapter adapter that register to RecyclerView
     */
    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // A null adapter is accepted. Nothing is registered, and the onChanged call below returns
        // early because getAdapter() is null.
        if (adapter != null) {
            //register observer to adapter.
            adapter.registerAdapterDataObserver(observer);
        }

        // set default visibility of list view and empty view.
        observer.onChanged();
    }

    /**
     * set empty view for adapter.
     *
     * @param emptyView view that appear if adapter be empty.
     */
    public void setEmptyView(View emptyView) {
        // This only stores the view. Visibility is set on the next onChanged, so call this before
        // setAdapter to get the right initial state.
        this.emptyView = emptyView;
    }
}
