/*
 * Lists spray devices in a RecyclerView, each row showing the device's names, info text, a type
 * icon and a connection status icon. setItems swaps in a new list and rebinds every row. Each
 * holder keeps the device it last bound, so its click handlers report that device to the optional
 * DevicesListListener. While a device's manager reports Connecting, the status icon pulses through
 * an endless fade. bindTo replaces that fade on each rebind, and the attach listener pauses and
 * resumes it as the row leaves and rejoins the window.
 */
package app.garvovex.tarmac.io.garvovex.adapters;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.garvovex.tarmac.io.garvovex.FormatUtils;
import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.domain.DeviceType;
import app.garvovex.tarmac.io.garvovex.domain.SprayDevice;
import app.garvovex.tarmac.io.garvovex.services.SprayDeviceMgt;

import java.util.ArrayList;
import java.util.List;

public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.DeviceVH> {
  private List<SprayDevice> mItems = new ArrayList<>();
  private DevicesListListener mListener;

  public void setListener(DevicesListListener listener) {
    mListener = listener;
  }

  @Override public DeviceVH onCreateViewHolder(ViewGroup parent, int viewType) {
    return new DeviceVH(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.layout_device_item_list, parent, false));
  }

  @Override public void onBindViewHolder(DeviceVH holder, int position) {
    holder.bindTo(mItems.get(position));
  }

  @Override public int getItemCount() {
    return mItems.size();
  }

  /**
   * The list is kept by reference, not copied, so later changes by the caller show only after
   * another setItems or notify call.
   */
  public void setItems(List<SprayDevice> items) {
    mItems = items;
    notifyDataSetChanged();
  }

  class DeviceVH extends RecyclerView.ViewHolder {
    private final ImageView mDeviceTypeIconIV;
    private final TextView mDeviceNameTV;
    private final TextView mDeviceInfoTV;
    private final LinearLayout mMiddleContentLL;
    private final ImageView mStatusIconIV;

    /**
     * Set on every bind; the click handlers read it at click time, so a recycled row reports the
     * device it shows now.
     */
    private SprayDevice mCurrentDevice;
    /**
     * Non-null only while the bound device is Connecting; the attach listener uses it to restart
     * the pulse.
     */
    private AnimatorSet mCurrentAnimation;

    public DeviceVH(View itemView) {
      super(itemView);
      mDeviceTypeIconIV = itemView.findViewById(R.id.deviceTypeIconIV);
      mDeviceNameTV = itemView.findViewById(R.id.deviceNameTV);
      mDeviceInfoTV = itemView.findViewById(R.id.deviceInfoTV);
      mStatusIconIV = itemView.findViewById(R.id.statusIconIV);
      mMiddleContentLL = itemView.findViewById(R.id.middleContentLL);

      View.OnClickListener clickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
          // With no listener set, taps are ignored.
          if (mListener != null) {
            mListener.onDeviceClicked(mCurrentDevice);
          }
        }
      };

      mDeviceTypeIconIV.setOnClickListener(clickListener);
      mMiddleContentLL.setOnClickListener(clickListener);

      mStatusIconIV.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (mListener != null) {
            mListener.onConnectionStatusClicked(mCurrentDevice);
          }
        }
      });

      // A row off the window stops its pulse, which would otherwise run on forever and keep the
      // row and its screen alive; a row back on the window without a new bind pulses again.
      itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
        @Override public void onViewAttachedToWindow(View v) {
          // A cancelled animator reports itself as not started, so a row that was detached and
          // then reattached resumes its pulse from the beginning.
          if (mCurrentAnimation != null && !mCurrentAnimation.isStarted()) {
            mCurrentAnimation.start();
          }
        }

        @Override public void onViewDetachedFromWindow(View v) {
          if (mCurrentAnimation != null) {
            mCurrentAnimation.cancel();
          }
        }
      });
    }

    public void bindTo(SprayDevice device) {
      Context context = itemView.getContext();

      mCurrentDevice = device;

      mDeviceNameTV.setText(
          FormatUtils.joinsMultiLine(mCurrentDevice.getCustomName(), mCurrentDevice.getName()));
      mDeviceInfoTV.setText(mCurrentDevice.getInfo());
      // Unknown devices get a grey background and every other type gets white; this is set on each
      // bind because recycled rows keep their last color.
      itemView.setBackgroundColor(
          device.getType() == DeviceType.Unknown ? context.getResources().getColor(
              R.color.grayDisabled) : Color.WHITE);

      switch (mCurrentDevice.getType()) {
        case CanNode:
          mDeviceTypeIconIV.setImageDrawable(
              context.getResources().getDrawable(R.drawable.icon_list_device_cannode));
          break;
        case Transducer:
          mDeviceTypeIconIV.setImageDrawable(
              context.getResources().getDrawable(R.drawable.icon_list_device_transducer));
          break;
        case Unknown:
          mDeviceTypeIconIV.setImageDrawable(
              context.getResources().getDrawable(R.drawable.ic_bluetooth_grey_800_24dp));
          break;
      }

      SprayDeviceMgt sprayDeviceMgt = mCurrentDevice.getSprayDeviceMgt();
      // The holder is reused across devices, so any pulse from the previous bind is cancelled. Its
      // last faded alpha is reset to full, and the field is cleared so the attach listener will
      // not restart it.
      if (mCurrentAnimation != null) {
        mCurrentAnimation.cancel();
        mStatusIconIV.setAlpha(1.0f);
        mCurrentAnimation = null;
      }

      // Without a manager no connection state is known, and the status icon keeps the drawable
      // from the row's previous bind.
      if (sprayDeviceMgt == null) return;

      SprayDeviceMgt.State state = sprayDeviceMgt.getState();
      switch (state) {
        case Disconnected:
          mStatusIconIV.setImageDrawable(
              context.getResources().getDrawable(R.drawable.icon_list_disconnected));
          break;
        case Connecting:
          // Connecting uses the connected icon; the pulse is what tells it apart from Connected.
          mCurrentAnimation = createConnectionAnimation(mStatusIconIV);
          mCurrentAnimation.start();
          mStatusIconIV.setImageDrawable(
              context.getResources().getDrawable(R.drawable.icon_list_connected));
          break;
        case Connected:
          mStatusIconIV.setImageDrawable(
              context.getResources().getDrawable(R.drawable.icon_list_connected));
          break;
      }
    }

    /**
     * Fades alpha from 1.0 to 0.2 over 600 ms and restarts forever. It only stops when bindTo
     * cancels it or the row leaves the window.
     */
    private AnimatorSet createConnectionAnimation(final ImageView imageView) {
      ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.2f);
      valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
      valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
      valueAnimator.setRepeatMode(ValueAnimator.RESTART);
      valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override public void onAnimationUpdate(ValueAnimator animation) {
          imageView.setAlpha((Float) animation.getAnimatedValue());
        }
      });

      // The set's 600 ms duration applies to the single fade it plays.
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.play(valueAnimator);
      animatorSet.setDuration(600);
      return animatorSet;
    }
  }

  public interface DevicesListListener {
    void onDeviceClicked(SprayDevice device);

    void onConnectionStatusClicked(SprayDevice device);
  }
}
