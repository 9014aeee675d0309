/*
 * Shows droplet sizes in a RecyclerView, each row pairing a DropletSizeView drawing of the size
 * with a text of its full name. A tap on a row reports the droplet size the row last bound to the
 * listener.
 */
package app.garvovex.tarmac.io.garvovex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.domain.DropletSize;
import app.garvovex.tarmac.io.garvovex.views.DropletSizeView;

import java.util.ArrayList;
import java.util.List;

public class DropletSizeAdapter extends RecyclerView.Adapter<DropletSizeAdapter.DropletSizeVH> {
  private List<DropletSize> mItems = new ArrayList<>();
  private DropletSizeListener mListener;

  /**
   * Kept by reference and fully rebound through notifyDataSetChanged.
   */
  public void setItems(List<DropletSize> dropletSizeList) {
    mItems = dropletSizeList;
    notifyDataSetChanged();
  }

  public void setListener(DropletSizeListener listener) {
    mListener = listener;
  }

  @Override public DropletSizeVH onCreateViewHolder(ViewGroup parent, int viewType) {
    return new DropletSizeVH(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.layout_transducer_dropletsize_list_item, parent, false));
  }

  @Override public void onBindViewHolder(DropletSizeVH holder, int position) {
    holder.bindTo(mItems.get(position));
  }

  @Override public int getItemCount() {
    return mItems.size();
  }

  class DropletSizeVH extends RecyclerView.ViewHolder {
    private TextView mDropletSizeTV;
    private DropletSizeView mDropletSizeDV;

    private DropletSize mCurrentDropletSize;
    public DropletSizeVH(View itemView) {
      super(itemView);
      mDropletSizeTV = itemView.findViewById(R.id.dropletSizeTV);
      mDropletSizeDV = itemView.findViewById(R.id.dropletSizeDV);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // There is no null check here, so setListener must be called before any row can be
          // tapped.
          mListener.dropletSizeSelected(mCurrentDropletSize);
        }
      });
    }

    public void bindTo(DropletSize dropletSize) {
      // Stored so a tap on a recycled row reports the size it shows now.
      mCurrentDropletSize = dropletSize;
      mDropletSizeDV.setData(dropletSize);
      // The full name needs a Context for its resources, taken from the row's view.
      mDropletSizeTV.setText(dropletSize.getFullName(itemView.getContext()));
    }
  }

  public interface DropletSizeListener {
    void dropletSizeSelected(DropletSize dropletSize);
  }
}
