/*
 * Binds a list of BookingBean records to booking_tile cards. Each card shows the salon name, the
 * joined service and package names, a 12-hour time, the day of the month, a three-letter weekday
 * and month, the amount, and a status text that MobileUtils writes. Tapping a card opens
 * MyServices with the booking, plus a ShowCancel extra chosen by whether the booking starts at
 * least a day from now. A "Completed" status reveals an underlined rate link that opens
 * ReviewActivity. Both binding and clicking parse the booking time with the pattern
 * yyyy-MM-dd'T'HH:mm:ss; a parse failure is only printed.
 */
package in.evsatra.zaloonzcustomer.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.BookingBean;
import in.evsatra.zaloonzcustomer.bean.PackageBean;
import in.evsatra.zaloonzcustomer.bean.ServiceBean;
import in.evsatra.zaloonzcustomer.common.MobileUtils;
import in.evsatra.zaloonzcustomer.common.SharedPrefManager;
import in.evsatra.zaloonzcustomer.reviews.ReviewActivity;
import in.evsatra.zaloonzcustomer.user.MyServices;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Reads bookingBeanArrayList directly on every bind and click, so the list the constructor
 * receives must stay in step with what the RecyclerView was last notified about.
 */
public class MyBookingRVAdapter extends RecyclerView.Adapter<MyBookingRVAdapter.BookingViewHolder> {
    private Context mContext;
    private ArrayList<BookingBean> bookingBeanArrayList;
    private SharedPrefManager prefManager;

    /**
     * Views are looked up once per inflated tile. The click listener is attached once here and
     * reads the holder's current adapter position on each tap, so a recycled holder acts on the
     * row it shows now.
     */
    public class BookingViewHolder extends RecyclerView.ViewHolder {
        TextView saloonName;
        TextView itemNames;
        TextView totalAmount;
        TextView status;
        CardView cardView;
        ImageView demoImage;
        TextView rateCompleted;
        TextView num;
        TextView month;
        TextView date;
        TextView day;

        public BookingViewHolder(View itemView) {
            super(itemView);
            saloonName = (TextView) itemView.findViewById(R.id.saloonName);
            itemNames = (TextView) itemView.findViewById(R.id.itemNames);
            totalAmount = (TextView) itemView.findViewById(R.id.totalAmount);
            status = (TextView) itemView.findViewById(R.id.status);
            cardView = (CardView) itemView.findViewById(R.id.card);
            num = (TextView) itemView.findViewById(R.id.num);
            month = (TextView) itemView.findViewById(R.id.month);
            day = (TextView) itemView.findViewById(R.id.day);
            date = (TextView) itemView.findViewById(R.id.date);
            demoImage = (ImageView) itemView.findViewById(R.id.demoImage);
            rateCompleted = (TextView) itemView.findViewById(R.id.rateCompleted);


            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    try {
                        Date date = simple.parse(bookingBeanArrayList.get(getAdapterPosition()).
                                getBookingDateAndTime());
                        Date date1 = new Date();

                        // Formatting now and parsing it back drops the milliseconds, so the
                        // difference below moves in whole seconds like the parsed booking time.
                        String s=simple.format(date1);
                        Date date2;
                        date2 = simple.parse(s);
                        long difference = date.getTime() - date2.getTime();
                        // For a booking two days ahead, diff is 172800, which is 86400 or more, so
                        // "ShowCancel" is sent. At 23 hours ahead, diff is 82800 and "hello" is
                        // sent instead.
                        long diff = TimeUnit.MILLISECONDS.toSeconds(difference);
                        BookingBean bookingBean = bookingBeanArrayList.get(getAdapterPosition());
                        Intent intent = new Intent(mContext,MyServices.class);
                        intent.putExtra("bookingBean",bookingBean);
                        // booking is at least one day away
                        if (diff >= 86400){
                            Toast.makeText(mContext,"okay",Toast.LENGTH_SHORT).show();
                            intent.putExtra("ShowCancel","ShowCancel");
                            // The status passed on is whatever text the bound status view
                            // currently shows, not a value read from the bean.
                            intent.putExtra("status",status.getText().toString());
                        }else {
                            intent.putExtra("ShowCancel","hello");
                            intent.putExtra("status",status.getText().toString());
                        }
                        mContext.startActivity(intent);


                    } catch (ParseException e) {
                        // On a parse failure no activity is started and the tap does nothing
                        // visible.
                        e.printStackTrace();
                    }
                }
            });
        }
        }
    public MyBookingRVAdapter(ArrayList<BookingBean> bookingBeanArrayList,Context mContext){
        this.bookingBeanArrayList = bookingBeanArrayList;
        this.mContext = mContext;
        prefManager = new SharedPrefManager(mContext);
    }


    @Override
    public BookingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.booking_tile, parent, false);
        return new BookingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookingViewHolder holder, int position) {
        final BookingBean bookingBean = bookingBeanArrayList.get(position);
        // A null entry skips all binding, so the holder keeps whatever it showed for its previous
        // row.
        if (bookingBean != null){
            String name = bookingBean.getSaloonName();
            holder.saloonName.setText(name + "");
            ArrayList<ServiceBean> serviceBeans = bookingBean.getServices();
            ArrayList<PackageBean> packageBeans = bookingBean.getPackageBeanArrayList();
            // Services are prefixed with a comma and packages with a space, and then only the
            // first comma is removed. For example, services A and B and package P build ",A,B P",
            // which becomes "A,B P".
            String bookingItems = "";
            if (serviceBeans != null) {

                for (int i =0; i < serviceBeans.size(); i++){
                    bookingItems = bookingItems.concat("," + serviceBeans.get(i).getItem());
                }
            }
            if (packageBeans != null) {
                for (int i =0; i < packageBeans.size(); i++){
                    bookingItems = bookingItems.concat(" " + packageBeans.get(i).getPackageName());
                }
            }
            bookingItems=bookingItems.replaceFirst(",","");
            holder.itemNames.setText(bookingItems);
            String bookingDateTime = bookingBean.getBookingDateAndTime();
            SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                Date date = simple.parse(bookingDateTime);
                // getMonth gives 0 to 11 and getDay gives 0 for Sunday up to 6 for Saturday; both
                // index the locale name arrays below.
                int c =date.getMonth();
                int d =date.getDay();
                // convert the 24-hour time to a 12-hour display
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm a");
                // The hour and minute are formatted, then parsed back with HH:mm, which stops
                // after the minutes and ignores the trailing marker, and then printed as hh:mm a.
                // For example, 14:05 becomes "14:05 PM", then 14:05, then "02:05 PM".
                String time=simpleDateFormat.format(date.getTime());
                SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a");
                SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm");
                Date times = parseFormat.parse(time);
                String demoTime = displayFormat.format(times);
                holder.num.setText(demoTime+ "");
                // getDate is the day of the month, 1 to 31.
                holder.date.setText(date.getDate()+"");
                String demomonth="hello";
                DateFormatSymbols dfs=new DateFormatSymbols();
                String realDays = "";
                String[] months = dfs.getMonths();
                String[] d1=dfs.getWeekdays();
                if(d>=0 && d<=7){
                    // weekday names start at index 1
                    String demodays=d1[d+1];
                    // Names are cut to three letters in the default locale, for example Wednesday
                    // (getDay 3, index 4) becomes "Wed". A name of two letters or fewer leaves the
                    // day text empty.
                    if (demodays.length() > 2){
                        realDays=demodays.substring(0,3);
                    }
                }
                holder.day.setText(realDays);
                if(c>=0 && c<=11 ){
                    demomonth=months[c];
                }
                // A name shorter than two characters is shown whole in upper case. Otherwise the
                // first three letters are upper-cased, so March shows as "MAR".
                if(demomonth.length()<2) {
                    demomonth=demomonth.toUpperCase();
                    holder.month.setText(demomonth);

                }else{
                    demomonth=demomonth.substring(0,3);
                    holder.month.setText(demomonth.toUpperCase());
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

            holder.totalAmount.setText( "Rs " + bookingBean.getTotalAmountToPay());
            // The status string must parse as an int; a non-numeric or null value throws here and
            // is not caught.
            MobileUtils.setBookingStatus(Integer.parseInt(bookingBean.getBookingStatus()),holder.status, mContext);
            String s = holder.status.getText().toString();
            // The rate link depends on MobileUtils having written exactly "Completed" into the
            // status view.
            if (s.equals("Completed")){
                holder.rateCompleted.setVisibility(View.VISIBLE);
                holder.rateCompleted.getPaint().setUnderlineText(true);
                holder.rateCompleted.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,ReviewActivity.class);
                        intent.putExtra("salonId",bookingBean.getSaloonId());
                        intent.putExtra("bookingId",bookingBean.getBookingId());
                        intent.putExtra("type",1);
                        mContext.startActivity(intent);
                    }
                });

            }
            else {
                // Hiding is needed because holders are recycled; without it, a link shown for a
                // completed booking would stay visible on whatever row reuses the holder.
                holder.rateCompleted.setVisibility(View.GONE);
            }

        }
    }


    @Override
    public int getItemCount() {
        return bookingBeanArrayList.size();
    }

}
