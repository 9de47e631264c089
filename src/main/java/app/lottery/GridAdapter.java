package app.lottery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.holder.GridViewHolderBase;

import com.lanvizo.solrito.R;

/**
 * An Abstract Adapter class that works with a RecyclerView to display a grid of data items.
 * It binds the data items to the views in the RecyclerView with a grid layout (view holder)
 * and allows for custom handling of item clicks, if needed.
 * This class is designed to be extended for more specific use cases
 * where each item in the grid represents different types of data.
 */
public abstract class GridAdapter extends RecyclerView.Adapter {

    public String[] items;
    /**
     * Read only when a holder is created, so it must be set before the grid first lays out.
     * Changing it later does not reach rows that already exist.
     */
    public View.OnClickListener itemClickListener = null;

    public GridAdapter(String[] items) {
        // The array is kept as passed, not copied.
        this.items = items;
    }

    /**
     * Method to be defined by subclasses which handles the data binding from the array to the view.
     * @param viewHolder The ViewHolder which should be updated to represent the contents of the
     *                   item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    public abstract void bindGridItem(RecyclerView.ViewHolder viewHolder, int position);

    /**
     * Creates a new ViewHolder for a data item.
     *
     * This implementation will use {@link #createGridViewHolder(ViewGroup, int)}

     * @param viewGroup The ViewGroup into which the new View will be added after it is bound to
     *                  an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Subclasses that need a different holder override createGridViewHolder.
        return createGridViewHolder(viewGroup, viewType);
    }

    /**
     * Binds the data at the specified position to the views in the ViewHolder.
     *
     * @param viewHolder The ViewHolder which should be bound to the data.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The bind-time position is stored as the tag, so the one shared itemClickListener can
        // tell which item was tapped. The method is final so subclasses cannot skip this step.
        viewHolder.itemView.setTag(position); // used for click listener's callback
        bindGridItem(viewHolder, position);
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return items.length;
    }

    /**
     * Creates an instance of GridViewHolderBase for the grid item view by
     * inflating the 'item_grid' layout file.
     *
     * @param viewGroup The ViewGroup into which the new View will be added after it is bound to
     *                  an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder of GridViewHolderBase type.
     */
    public GridViewHolderBase createGridViewHolder(ViewGroup viewGroup, int viewType) {
        View rootView = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_grid, viewGroup, false);
        // Every row shares the same listener, which may be null. The tag set in onBindViewHolder
        // is what tells rows apart.
        rootView.setOnClickListener(itemClickListener);
        return new GridViewHolderBase(rootView);
    }
}
