/*
 * Binds a list of scanned devices to RecyclerView rows showing a name, IP, MAC and a logo, plus a
 * tag when the IP matches the phone's own or the gateway's address. The logo lookup goes from the
 * manufacturer string to a properties file, then to a file name, then to a PNG in assets. The
 * properties file is loaded on first use and kept in a field. Any miss along the way falls back to
 * a bundled drawable. The list is kept by reference, not copied.
 */
package com.welsalia.wifi.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsalia.wifi.R;
import com.welsalia.wifi.sd.IP_MAC;
import com.welsalia.wifi.view.dialog.DeviceInfoDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Properties;

/**
 * 局域网设备列表：厂商图标、名称、IP、MAC，标出本机和路由器；点击一行弹出设备信息。
 */
public class DeviceScanAdapter extends RecyclerView.Adapter<DeviceScanAdapter.ViewHolder> {
    private Context mContext;
    private List<IP_MAC> mDeviceList;
    private String mLocalIp;
    private String mGatewayIp;
    /**
     * Created and loaded on the first lookup whose manufacturer is long enough, then reused. If
     * loading throws, the field keeps the empty or partly filled object, so later lookups do not
     * load again.
     */
    private Properties logoPerperties;

    public DeviceScanAdapter(Context context, List<IP_MAC> deviceList, String localIp, String gatewayIp) {
        this.mContext = context;
        this.mDeviceList = deviceList;
        this.mLocalIp = localIp;
        this.mGatewayIp = gatewayIp;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_device_scan, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final IP_MAC ip_mac = mDeviceList.get(position);
        // The device name wins over the manufacturer, and the "unknown" string is used only when
        // both are null. An empty name is not null and is shown as is.
        String name = ip_mac.mDeviceName != null ? ip_mac.mDeviceName : ip_mac.mManufacture;
        holder.name.setText(name != null ? name : mContext.getString(R.string.device_unknown));
        holder.ip.setText(ip_mac.mIp);
        holder.mac.setText(ip_mac.mMac);

        Bitmap logo = null;
        // The asset is opened and decoded on every bind. A missing asset or a failed decode gives
        // a null bitmap, which falls through to the generic icon below.
        String logoName = getManufactureLogo(ip_mac.mManufacture);
        if (logoName != null) {
            logo = getImageFromAssetsFile(logoName + ".png");
        }
        if (logo != null) {
            holder.logo.setImageBitmap(logo);
        } else {
            holder.logo.setImageResource(R.drawable.ic_device);
        }

        // The local IP is checked first, so a device matching both addresses gets the phone tag.
        // The GONE branch is needed because holders are recycled, and a reused row would otherwise
        // keep an earlier row's tag.
        if (TextUtils.equals(ip_mac.mIp, mLocalIp)) {
            holder.tag.setText(R.string.device_this_phone);
            holder.tag.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(ip_mac.mIp, mGatewayIp)) {
            holder.tag.setText(R.string.device_router);
            holder.tag.setVisibility(View.VISIBLE);
        } else {
            holder.tag.setVisibility(View.GONE);
        }

        // A new listener replaces the old one on each bind, so a recycled row opens the dialog for
        // its current device, captured as ip_mac.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeviceInfoDialog(mContext, ip_mac).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDeviceList.size();
    }

    /**
     * 厂商名（8 个字符以上）对应的图标文件名，来自 raw/logo；没有时返回 null
     */
    private String getManufactureLogo(String manufacture) {
        // Null, empty and short strings skip the lookup and return null, so the properties file is
        // never loaded for them.
        if (TextUtils.isEmpty(manufacture) || manufacture.length() < 8) {
            return null;
        }
        if (logoPerperties == null) {
            logoPerperties = new Properties();
            try {
                InputStream is = mContext.getResources().openRawResource(R.raw.logo);
                logoPerperties.load(is);
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        String s = logoPerperties.getProperty(manufacture);
        try {
            if (s != null) {
                // Properties.load reads the stream as ISO 8859-1, so re-encoding the characters to
                // those bytes and decoding them as UTF-8 recovers UTF-8 text stored in the file.
                // If the encoding is unsupported, s keeps the raw value.
                s = new String(s.getBytes("ISO8859-1"), "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Returns null when the asset is missing, because the IOException is caught. It also returns
     * null when BitmapFactory cannot decode the data.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        try {
            InputStream is = mContext.getResources().getAssets().open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Looks up the five row views once when the holder is created, so each bind only sets their
     * contents.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView logo;
        TextView name;
        TextView ip;
        TextView mac;
        TextView tag;

        ViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.device_logo);
            name = itemView.findViewById(R.id.device_name);
            ip = itemView.findViewById(R.id.device_ip);
            mac = itemView.findViewById(R.id.device_mac);
            tag = itemView.findViewById(R.id.device_tag);
        }
    }
}
