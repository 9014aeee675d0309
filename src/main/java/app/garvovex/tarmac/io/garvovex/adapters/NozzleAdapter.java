/*
 * Lists nozzles in a RecyclerView, each row numbering its nozzle by position and showing its open
 * or closed status, a toggle, and a progress bar while a command runs. Tapping the toggle reports
 * the nozzle and its position to the NozzleListener. Arming the toggle writes the armed flag onto
 * the bound nozzle, and isArmed reads that flag across the whole list.
 */
package app.garvovex.tarmac.io.garvovex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.domain.Nozzle;
import app.garvovex.tarmac.io.garvovex.views.BaseToggleView;
import app.garvovex.tarmac.io.garvovex.views.NozzleToggleView;

import java.util.ArrayList;
import java.util.List;

public class NozzleAdapter extends RecyclerView.Adapter<NozzleAdapter.NozzleVH> {
  private List<Nozzle> mItems = new ArrayList<>();
  private NozzleListener mListener;

  public void setListener(NozzleListener listener) {
    mListener = listener;
  }

  public void setItems(List<Nozzle> items) {
    mItems = items;
    notifyDataSetChanged();
  }

  @Override public NozzleVH onCreateViewHolder(ViewGroup parent, int viewType) {
    return new NozzleVH(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.layout_nozzle_list_item, parent, false));
  }

  @Override public void onBindViewHolder(NozzleVH holder, int position) {
    holder.bindTo(mItems.get(position));
  }

  /**
   * Returns the adapter's own list, the same reference passed to setItems.
   */
  public List<Nozzle> getItems() {
    return mItems;
  }

  @Override public int getItemCount() {
    return mItems.size();
  }

  /**
   * True when any nozzle is armed; an empty list gives false.
   */
  public boolean isArmed() {
    for (Nozzle item : mItems) {
      if (item.isArmed()) return true;
    }

    return false;
  }

  class NozzleVH extends RecyclerView.ViewHolder {
    private final TextView mNozzleNumberTV;
    private final TextView mNozzleStatusTextTV;
    private final NozzleToggleView mNozzleToggleTG;
    private final ProgressBar mNozzleProgressBarPB;

    private Nozzle mCurrentNozzle;

    public NozzleVH(View itemView) {
      super(itemView);

      mNozzleNumberTV = itemView.findViewById(R.id.nozzleNumberTV);
      mNozzleStatusTextTV = itemView.findViewById(R.id.nozzleStatusTextTV);
      mNozzleToggleTG = itemView.findViewById(R.id.nozzleToggleTG);
      // mListener is called without a null check, so setListener must come before any toggle tap.
      mNozzleToggleTG.setToggleListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Reports the item at the row's position at click time, together with that position.
          // Between setItems and the next layout pass the row has no position, and the tap is
          // dropped; the rebind then shows the nozzle's status on the toggle again.
          if (getAdapterPosition() != RecyclerView.NO_POSITION) {
            mListener.nozzleToggle(mItems.get(getAdapterPosition()), getAdapterPosition());
          }
        }
      });
      mNozzleToggleTG.setOnArmedListener(new BaseToggleView.OnArmedListener() {
        @Override public void onToggleArmedChanged(boolean isArmed) {
          // Changes the nozzle bound last, so the flag lives on the item and isArmed still sees it
          // after the row is recycled.
          mCurrentNozzle.setArmed(isArmed);
        }
      });
      mNozzleProgressBarPB = itemView.findViewById(R.id.nozzleProgressBarPB);
    }

    public void bindTo(Nozzle n) {
      Context context = itemView.getContext();
      mCurrentNozzle = n;
      // Numbers start at 1, so the row at position 2 shows "#3".
      mNozzleNumberTV.setText(String.format("#%d", getAdapterPosition() + 1));
      mNozzleStatusTextTV.setText(
          context.getString(n.getStatus() == Nozzle.Status.OPEN ? R.string.nozzle_open
              : R.string.nozzle_closed));
      // While a command runs or the toggle is armed, the toggle keeps its current state instead of
      // being overwritten by the reported status.
      if (!n.isExecutingCommand() && !mNozzleToggleTG.isArmed()) {
        mNozzleToggleTG.setActivated(n.getStatus() == Nozzle.Status.OPEN);
      }
      // The progress bar and the status text take turns, so exactly one of them is visible.
      mNozzleProgressBarPB.setVisibility(n.isExecutingCommand() ? View.VISIBLE : View.GONE);
      mNozzleStatusTextTV.setVisibility(n.isExecutingCommand() ? View.GONE : View.VISIBLE);
    }
  }

  public interface NozzleListener {
    void nozzleToggle(Nozzle nozzle, int position);
  }
}
