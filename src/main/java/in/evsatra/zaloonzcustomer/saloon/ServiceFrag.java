/*
 * Builds a category-grouped list of services from a serialized map in the fragment arguments,
 * filtered by gender, in one of two modes chosen by "isBook". In booking mode each tile has plus
 * and minus controls. Quantities are read from and written to BookingActivity.merchantDatabase,
 * after which the BookingSelectServiceFrag in R.id.container recalculates the bill. Otherwise
 * tiles show names and prices only. onAttach stores the context used to create the category
 * headings before onCreateView builds them.
 */
package in.evsatra.zaloonzcustomer.saloon;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.ServiceBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A simple {@link Fragment} subclass.
 */
public class ServiceFrag extends Fragment {
    private LinearLayout parent;
    private View rootView;
    private LayoutInflater inflater;
    /**
     * Category name mapped to its services. Headings appear in HashMap iteration order, not in
     * insertion order.
     */
    private HashMap<String, ArrayList<ServiceBean>> map;
    private Context mContext;

    public ServiceFrag() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_service_pager, container, false);
        this.inflater = inflater;
        parent = rootView.findViewById(R.id.ll);
        Bundle bundle = getArguments();
        // getArguments is read without a null check, so the fragment must be created with
        // arguments. A missing "map" leaves the list empty.
        map = (HashMap<String, ArrayList<ServiceBean>>) bundle.getSerializable("map");
        // The default "Both" shows services of every gender.
        String gender = bundle.getString("gender", "Both");
        boolean isBook = bundle.getBoolean("isBook", false);
        if (isBook) {
            setServices(gender);
        } else {
            setServicesNoBook(gender);
        }
        return rootView;
    }

    /**
     * Each heading is added hidden and becomes visible only once a service matches, so categories
     * with no match for the gender leave no visible heading. A tile is inflated before the gender
     * check and is simply dropped when skipped.
     */
    private void setServices(String setForGender) {
        parent.removeAllViews();

        if (map != null) {
            for (String key : map.keySet()) {
                TextView textView = new TextView(mContext);
                textView.setText(key);
                textView.setAllCaps(true);
                textView.setPadding(20, 5, 0, 5);
                parent.addView(textView);
                textView.setVisibility(View.GONE);
                final ArrayList<ServiceBean> list = map.get(key);
                for (final ServiceBean bean : list) {
                    final CardView tile = (CardView) inflater.inflate(R.layout.booking_service_tile, parent, false);
                    String gender = bean.getGender();
                    // "Both" is matched case-sensitively and turns filtering off. Other values
                    // compare case-insensitively, so "male" matches a service gender of "Male".
                    if (!setForGender.equals("Both")) {
                        if (!setForGender.equalsIgnoreCase(gender)) {
                            continue;
                        }
                    }
                    if (textView.getVisibility() == View.GONE) {
                        textView.setVisibility(View.VISIBLE);
                    }
                    ((TextView) tile.findViewById(R.id.service_name)).setText(bean.getItem());
                    ((TextView) tile.findViewById(R.id.gender)).setText("(" + gender + ")");
                    TextView offlne_price = tile.findViewById(R.id.offline_price);
                    offlne_price.setText("Rs." + bean.getOfflinePrice() + "/-");
                    offlne_price.setPaintFlags(offlne_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    ((TextView) tile.findViewById(R.id.online_price)).setText("Rs." + bean.getChargedAmount() + "/-");
                    // When the charged price equals the listed offline price, the struck-through
                    // price is hidden.
                    if (bean.getOfflinePrice() == bean.getChargedAmount()) {
                        tile.findViewById(R.id.offline_price).setVisibility(View.GONE);
                    }
                    // Restores a quantity saved earlier in the bucket. A stored 2 shows "2" with
                    // the minus button visible, and the bean's count is set so later taps continue
                    // from it.
                    int prevCount = BookingActivity.merchantDatabase.getItemCount(bean.getItemId());
                    if (prevCount > 0) {
                        TextView qtyTv = tile.findViewById(R.id.qty);
                        bean.setCount(prevCount);
                        tile.findViewById(R.id.minusIV).setVisibility(View.VISIBLE);
                        qtyTv.setText("" + prevCount);
                    }

                    tile.findViewById(R.id.addIV).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addClick(tile, bean);
                        }
                    });
                    tile.findViewById(R.id.minusIV).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            minusClick(tile, bean);
                        }
                    });
                    parent.addView(tile);
                }
            }
        }
    }

    /**
     * Same grouping and gender filtering as setServices, but the quantity control is hidden, no
     * database lookups happen and no click handlers are set.
     */
    private void setServicesNoBook(String setForGender) {
        parent.removeAllViews();
        if (map != null) {
            for (String key : map.keySet()) {
                TextView textView = new TextView(mContext);
                textView.setText(key);
                textView.setAllCaps(true);
                textView.setPadding(20, 5, 0, 5);
                parent.addView(textView);
                textView.setVisibility(View.GONE);
                final ArrayList<ServiceBean> list = map.get(key);
                for (final ServiceBean bean : list) {
                    final CardView tile = (CardView) inflater.inflate(R.layout.booking_service_tile, parent, false);
                    String gender = bean.getGender();
                    if (!setForGender.equals("Both")) {
                        if (!setForGender.equalsIgnoreCase(gender)) {
                            continue;
                        }
                    }
                    if (textView.getVisibility() == View.GONE) {
                        textView.setVisibility(View.VISIBLE);
                    }
                    tile.findViewById(R.id.itemCount).setVisibility(View.GONE);
                    ((TextView) tile.findViewById(R.id.service_name)).setText(bean.getItem());
                    ((TextView) tile.findViewById(R.id.gender)).setText("(" + gender + ")");
                    ((TextView) tile.findViewById(R.id.online_price)).setText("Rs." + bean.getChargedAmount() + "/-");
                    ((TextView) tile.findViewById(R.id.offline_price)).setText("Rs." + bean.getOfflinePrice() + "/-");
                    if (bean.getOfflinePrice() == bean.getChargedAmount()) {
                        tile.findViewById(R.id.offline_price).setVisibility(View.GONE);
                    }
                    parent.addView(tile);
                }
            }
        }
    }

    /**
     * An empty quantity field means zero, so the first tap sets 1 and reveals the minus button.
     * Otherwise the shown number is parsed and increased: "3" becomes 4. The bean's new count is
     * saved to the bucket before the bill is refreshed.
     */
    private void addClick(CardView tile, ServiceBean bean) {
        TextView qtyTv = tile.findViewById(R.id.qty);
        if (TextUtils.isEmpty(String.valueOf(qtyTv.getText()))) {
            tile.findViewById(R.id.minusIV).setVisibility(View.VISIBLE);
            bean.setCount(1);
            qtyTv.setText("1");
        } else {
            bean.setCount(Integer.parseInt(qtyTv.getText().toString()) + 1);
            qtyTv.setText("" + bean.getCount());
        }
        BookingActivity.merchantDatabase.insertRecordIntoBucket(bean, null, null);
        setBillDetails();
    }

    /**
     * At "1" the count drops to 0, the field is cleared to show the "Add" hint and the minus
     * button is hidden. That hiding prevents an empty field from reaching parseInt here. Otherwise
     * "4" becomes 3. The count is saved even at zero before the bill is refreshed.
     */
    private void minusClick(CardView tile, ServiceBean bean) {
        TextView qtyTv = tile.findViewById(R.id.qty);
        if (String.valueOf(qtyTv.getText()).equals("1")) {
            tile.findViewById(R.id.minusIV).setVisibility(View.GONE);
            bean.setCount(0);
            qtyTv.setText("");
            qtyTv.setHint("Add");
        } else {
            bean.setCount(Integer.parseInt(qtyTv.getText().toString()) - 1);
            qtyTv.setText("" + bean.getCount());
        }
        BookingActivity.merchantDatabase.insertRecordIntoBucket(bean, null, null);
        setBillDetails();
    }

    private void setBillDetails() {
        // The cast assumes the fragment currently in R.id.container is a BookingSelectServiceFrag;
        // anything else throws ClassCastException.
        BookingSelectServiceFrag bookingSelectServiceFrag = (BookingSelectServiceFrag) getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        bookingSelectServiceFrag.setBillDetails();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because setServices and setServicesNoBook use it to create the heading
        // TextViews during onCreateView, which runs after attach.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
