/*
 * Builds and shows bottom-anchored, full-width dialogs for confirmations, update prompts and
 * single-choice lists. Each show method inflates a layout and binds text and click handlers. It
 * then sets the window to match-parent width, wrap-content height, bottom gravity and a pop
 * animation, and calls show before returning. Button handlers report the choice to the caller's
 * listener first and dismiss afterwards, so the listener still sees a showing dialog.
 * dismissDialog lets callers close a returned dialog without their own null or visibility checks.
 */
package com.meizu.router.remote;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.adapter.SingleChoiceAdapter;
import com.meizu.router.lib.net.DensityUtil;

public class DialogUtils {

    /**
     * Receives the zero-based position of the list item the user tapped in showSingleSelectDialog.
     */
    public interface OnItemSelectListener{
        public void onItemSelected(int selectedItem);
    }

    /**
     * Resolves detailId to a string through the context's resources and delegates to the String
     * overload.
     */
    public static Dialog showConfirmDialog(Context context, int iconId, int titleId, int detailId, DialogInterface.OnClickListener listener){
        return showConfirmDialog(context, iconId, titleId, context.getResources().getString(detailId), listener);
    }

    /**
     * iconId and titleId must be valid resource ids, and detail is shown as given. Both buttons
     * report through the single DialogInterface.OnClickListener, with BUTTON_NEGATIVE or
     * BUTTON_POSITIVE as the which argument. Closing with the back key or an outside touch calls
     * no listener, because the listener is attached only to the two buttons.
     */
    public static Dialog showConfirmDialog(Context context, int iconId, int titleId, String detail, final DialogInterface.OnClickListener listener){
        final Dialog dialog = new Dialog(context, R.style.MyDialog);

        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.dialog_operation_confirm_layout, null);
        
        ImageView icon = (ImageView) root.findViewById(R.id.icon);
        icon.setImageResource(iconId);
        
        TextView title = (TextView) root.findViewById(R.id.title);
        title.setText(titleId);
        
        TextView detailView = (TextView) root.findViewById(R.id.detail);
        detailView.setText(detail);
        
        Button cancel = (Button) root.findViewById(R.id.cancelBtn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                dialog.dismiss();
            }
        });
        
        Button ok = (Button) root.findViewById(R.id.confirmBtn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });
        
        // The explicit match-parent width makes the inflated layout fill the dialog horizontally.
        dialog.setContentView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // The window attributes are edited after the content is set and before show. setAttributes
        // applies the changed width, height and gravity.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = LayoutParams.MATCH_PARENT;
        wl.height = LayoutParams.WRAP_CONTENT;

        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);

        dialog.show();
        
        return dialog;
    }
    
    public interface OnUpdateConfirmListener{
    	public void onConfirm(View view);
    }
    
    /**
     * romSize is formatted by DensityUtil.formatSize, and both it and versionName are placed into
     * format strings. detail is appended on a new line after a fixed heading string. Only the OK
     * button calls the listener, passing the clicked button view. Cancel, back and outside touches
     * just close the dialog.
     */
    public static Dialog showOtaUpdateDialog(Context context, long romSize, String versionName, String detail, int hintId, final OnUpdateConfirmListener listener){
    	
    	View updateView = LayoutInflater.from(context).inflate(R.layout.dialog_rom_ota_update, null);
    	
    	TextView hintText = (TextView) updateView.findViewById(R.id.titleTextView);
    	hintText.setText(hintId);
    	
    	TextView romSizeText = (TextView) updateView.findViewById(R.id.romSize);
    	romSizeText.setText(context.getString(R.string.update_version_size, DensityUtil.formatSize(romSize)));
    	
    	TextView romVersionText = (TextView) updateView.findViewById(R.id.updateVersion);
    	romVersionText.setText(context.getString(R.string.update_version_name, versionName));
    	
    	TextView updateDetailText = (TextView) updateView.findViewById(R.id.updateDetail);
    	updateDetailText.setText(context.getString(R.string.update_new_version_feature) + "\n" + detail);
    	
    	final Dialog dialog = new Dialog(context, R.style.WhiteDialogStyle);
    	dialog.setContentView(updateView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = LayoutParams.MATCH_PARENT;
        wl.height = LayoutParams.WRAP_CONTENT;

        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        
        //button cancel
        Button btnCancel = (Button) updateView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        //button ok
        Button btnOk = (Button) updateView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onConfirm(v);
				}
				dialog.dismiss();
			}
		});
        
    	dialog.show();
    	return dialog;
    }

    /**
     * Does nothing for null or for a dialog that is not showing, so it can be called repeatedly or
     * from teardown code.
     */
    public static void dismissDialog(Dialog dialog){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Shows items with selectIndex marked through SingleChoiceAdapter. It returns nothing, so the
     * dialog can only be closed from its own UI. listener must be non-null, because the item click
     * calls it without a check. Outside touches do not cancel the dialog, but the back key still
     * does because it stays cancelable.
     */
    public static void showSingleSelectDialog(Context context, String[] items, int selectIndex, final OnItemSelectListener listener){

        View root = LayoutInflater.from(context).inflate(R.layout.list_single_select_popup_layout, null);
    	final Dialog dialog = new Dialog(context, R.style.WhiteDialogStyle);
    	dialog.setContentView(root);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = LayoutParams.MATCH_PARENT;
        wl.height = LayoutParams.WRAP_CONTENT;

        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);

        ListView listView = (ListView) root.findViewById(R.id.listView);
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, items, selectIndex);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before the adapter's selection is updated and before
                // dismissal, and position indexes into items.
                listener.onItemSelected(position);
                adapter.setSelectedIndex(position);
                dialog.dismiss();
            }
        });

        // Cancel closes the list without reporting any selection.
        Button btnCancel = (Button) root.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    	dialog.show();
    }

}
