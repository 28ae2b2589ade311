/*
 * Binds a list of BankCard objects to rows of an Android list, inflating the row layout only when
 * no recycled view is offered and caching its logo and two text views in a ViewHolder kept as the
 * view's tag. getCount reports how many rows exist, and getView reads the card at each position to
 * pick a bank logo, show the Base64-decoded card number and label the card type. The literal
 * string "null" in any of these fields marks a missing value: the text is cleared, while the logo
 * is left as it was.
 */
package app.adapter;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.BankCard;

import com.wellavan.dhcloud.DrawableIds;
import com.wellavan.dhcloud.ViewIds;
import com.wellavan.dhcloud.LayoutIds;
import com.wellavan.dhcloud.utils.Logger;

import java.util.ArrayList;

/**
 * 卡片列表
 */

public class CardListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Raw list whose elements getView casts to BankCard; the constructor keeps the caller's
     * reference, so later changes to that list show up on the next getCount and getView.
     */
    private ArrayList items;

    public CardListAdapter(Context context, ArrayList<BankCard> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is never asked to read from it.
        if (items != null) {
            Logger.i("mData.size()" + items.size());
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // No recycled row is offered, so inflate a new one with no parent and look up its three
        // child views once.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(LayoutIds.cardListItem, null);
            holder.bankLogo = (ImageView) convertView.findViewById(ViewIds.bankLogo);
            holder.cardNumberView = (TextView) convertView.findViewById(ViewIds.cardNumber);
            holder.cardTypeView = (TextView) convertView.findViewById(ViewIds.cardType);
            convertView.setTag(holder);
        } else {
            // Reused rows carry the holder set when they were created, which holds because every
            // row comes from the branch above.
            holder = (ViewHolder) convertView.getTag();
        }
        // A bank code of "null", or any code not matched below, sets no image, so the row keeps
        // the logo from its layout or from the card it last showed.
        if (!((BankCard) items.get(position)).getBankCode().equals("null")) {
            // Each recognised eight-digit code selects the drawable with the same suffix, for
            // example "01020000" selects bankLogo01020000.
            if (((BankCard) items.get(position)).getBankCode().equals("01020000")) {
                holder.bankLogo.setImageResource(DrawableIds.bankLogo01020000);
            } else if (((BankCard) items.get(position)).getBankCode().equals("01030000")) {
                holder.bankLogo.setImageResource(DrawableIds.bankLogo01030000);
            } else if (((BankCard) items.get(position)).getBankCode().equals("01050000")) {
                holder.bankLogo.setImageResource(DrawableIds.bankLogo01050000);
            } else if (((BankCard) items.get(position)).getBankCode().equals("01040000")) {
                holder.bankLogo.setImageResource(DrawableIds.bankLogo01040000);
            } else if (((BankCard) items.get(position)).getBankCode().equals("01000000")) {
                holder.bankLogo.setImageResource(DrawableIds.bankLogo01000000);
            } else if (((BankCard) items.get(position)).getBankCode().equals("03080000")) {
                holder.bankLogo.setImageResource(DrawableIds.bankLogo03080000);
            } else if (((BankCard) items.get(position)).getBankCode().equals("03030000")) {
                holder.bankLogo.setImageResource(DrawableIds.bankLogo03030000);
            } else if (((BankCard) items.get(position)).getBankCode().equals("03060000")) {
                holder.bankLogo.setImageResource(DrawableIds.bankLogo03060000);
            } else if (((BankCard) items.get(position)).getBankCode().equals("03040000")) {
                holder.bankLogo.setImageResource(DrawableIds.bankLogo03040000);
            } else if (((BankCard) items.get(position)).getBankCode().equals("03090000")) {
                holder.bankLogo.setImageResource(DrawableIds.bankLogo03090000);
            } else if (((BankCard) items.get(position)).getBankCode().equals("03020000")) {
                holder.bankLogo.setImageResource(DrawableIds.bankLogo03020000);
            } else if (((BankCard) items.get(position)).getBankCode().equals("03070000")) {
                holder.bankLogo.setImageResource(DrawableIds.bankLogo03070000);
            } else if (((BankCard) items.get(position)).getBankCode().equals("03010000")) {
                holder.bankLogo.setImageResource(DrawableIds.bankLogo03010000);
            } else if (((BankCard) items.get(position)).getBankCode().equals("03100000")) {
                holder.bankLogo.setImageResource(DrawableIds.bankLogo03100000);
            } else if (((BankCard) items.get(position)).getBankCode().equals("04470000")) {
                holder.bankLogo.setImageResource(DrawableIds.bankLogo04470000);
            } else if (((BankCard) items.get(position)).getBankCode().equals("03050000")) {
                holder.bankLogo.setImageResource(DrawableIds.bankLogo03050000);
            }
        }
        // The stored card number is Base64 text; "null" shows an empty field.
        if (((BankCard) items.get(position)).getCardNum().equals("null")) {
            holder.cardNumberView.setText("");
        } else {
            // Decoded with NO_WRAP and turned into text with the platform default charset.
            String cardNumber = new String(Base64.decode(((BankCard) items.get(position)).getCardNum(),Base64.NO_WRAP));
            holder.cardNumberView.setText(cardNumber);
        }
        Logger.i("type = " + ((BankCard) items.get(position)).getCardType());
        // Type "1" is shown as 储蓄卡 (savings card); any other value except "null" is shown as 信用卡
        // (credit card).
        if (((BankCard) items.get(position)).getCardType().equals("null")) {
            holder.cardTypeView.setText("");
        } else if (((BankCard) items.get(position)).getCardType().equals("1")) {
            holder.cardTypeView.setText("储蓄卡");
        } else {
            holder.cardTypeView.setText("信用卡");
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    class ViewHolder {
        TextView cardNumberView;
        ImageView bankLogo;
        TextView cardTypeView;
    }
}
