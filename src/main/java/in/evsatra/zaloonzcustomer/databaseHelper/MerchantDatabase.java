/*
 * Keeps a local SQLite shopping cart of salon services, offers and packages, one row per item id,
 * in a single table. Callers add or change items through insertRecordIntoBucket, which routes each
 * bean to a count-driven upsert that inserts, updates the count, or deletes the row. The read
 * methods turn rows back into beans, maps, id lists or price totals, and each reuses the shared
 * sqLiteDatabase field. Most read methods close the database when they finish, so every call
 * reopens it through the helper. recreateCart and deleteZeroCountRow remove rows outside the
 * upsert path.
 */
package in.evsatra.zaloonzcustomer.databaseHelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import in.evsatra.zaloonzcustomer.bean.OfferBean;
import in.evsatra.zaloonzcustomer.bean.PackageBean;
import in.evsatra.zaloonzcustomer.bean.ServiceBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One helper instance is shared through getMerchant, and every method stores its open handle in
 * the same sqLiteDatabase field.
 */
@SuppressWarnings("ALL")
public class MerchantDatabase extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "evsatra4.db";

	private static final String CATEGORY = "CATEGORY";
	private static final String SUB_CATEGORY = "SUB_CATEGORY";
	/**
	 * Primary key of the cart table, so services, packages and offers share one id space and a
	 * second item with the same id replaces or updates the first.
	 */
	private static final String ITEM_ID = "ITEM_ID";
	private static final String ITEM_NAME = "ITEM_NAME";
	private static final String TIMING = "TIMING";
	private static final String GENDER = "GENDER";
	private static final String ITEM_COUNT = "ITEM_COUNT";
	private static final String ONLINE_PRICE = "ONLINE_PRICE";
	private static final String OFFLINE_PRICE = "OFFLINE_PRICE";
	private static final String PREV_AMOUNT = "PREV_AMOUNT";
	private static final String CHARGED_AMOUNT = "CHARGED_AMOUNT";

	private static final String SERV_IDS = "SERV_IDS";
	private static final String SERV_NAMES = "SERV_NAMES";

	/**
	 * Category value that marks a package row; the readers and sumOfflinePrices split rows on this
	 * value.
	 */
	private static final String PACKAGE_CONST = "Package";

	private static final String CART_TABLE = "CART_TABLE";

	/**
	 * Lazily created by getMerchant and then kept for the life of the process.
	 */
	private static MerchantDatabase merchantDatabaseInstance = null;

	private SQLiteDatabase sqLiteDatabase;

	/**
	 * Column order here matches the thirteen placeholders used by the three insert methods.
	 */
	private String CREATE_CART_TABLE =
			"CREATE TABLE " + CART_TABLE
					+ "(" + CATEGORY + " TEXT,"
					+ SUB_CATEGORY + " TEXT, "
					+ ITEM_ID + " TEXT PRIMARY KEY, "
					+ ITEM_NAME + " TEXT, "
					+ TIMING + " TEXT, "
					+ GENDER + " TEXT, "
					+ ITEM_COUNT + " INTEGER, "
					+ PREV_AMOUNT + " DOUBLE, "
					+ OFFLINE_PRICE + " DOUBLE, "
					+ ONLINE_PRICE + " DOUBLE, "
					+ CHARGED_AMOUNT + " DOUBLE, "
					+ SERV_IDS + " TEXT, "
					+ SERV_NAMES + " TEXT "
					+ ")";


	public MerchantDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The first caller's Context builds the instance; later calls return that same object whatever
	 * context they pass. The synchronized modifier stops two threads from each creating an
	 * instance.
	 */
	public synchronized static MerchantDatabase getMerchant(Context context) {
		if (merchantDatabaseInstance == null) {
			merchantDatabaseInstance = new MerchantDatabase(context);
		}
		return merchantDatabaseInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		try {
			sqLiteDatabase.execSQL(CREATE_CART_TABLE);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Exception", e.getMessage());
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
			// Enable foreign key constraints
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
		// Removes the cart table when the version number changes.
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + CART_TABLE);
	}

	/**
	 * Each non-null bean is stored, in the order service, package, offer, so one call can change
	 * up to three rows.
	 */
	public void insertRecordIntoBucket(ServiceBean serviceBean, PackageBean packageBean, OfferBean offerBean) {
		if (serviceBean != null) {
			insertServiceIntoBucket(serviceBean);
		}
		if (packageBean != null) {
			insertPackageIntoBucket(packageBean);
		}
		if (offerBean != null) {
			insertOfferIntoBucket(offerBean);
		}
	}

	/**
	 * Offer rows get category and subcategory "offers", which makes the readers treat them as
	 * services. They also get a previous amount of "0" and empty timing and service lists.
	 */
	private void insertOfferIntoBucket(OfferBean offerBean) {
		sqLiteDatabase = this.getWritableDatabase();

		try {
			sqLiteDatabase = this.getReadableDatabase();
			String offerId = String.valueOf(offerBean.getOfferId());
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + CART_TABLE + " where " + ITEM_ID + " = ?", new String[]{offerId});

			String description = offerBean.getDescription();
			String insertQuery = "INSERT INTO " + CART_TABLE + "("
					+ CATEGORY +","
					+ SUB_CATEGORY +","
					+ ITEM_ID+","
					+ ITEM_NAME+","
					+ TIMING+","
					+ GENDER+","
					+ ITEM_COUNT+","
					+ PREV_AMOUNT+","
					+ OFFLINE_PRICE+","
					+ ONLINE_PRICE+","
					+ CHARGED_AMOUNT+","
					+ SERV_IDS +","
					+ SERV_NAMES
					+ ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?);";
			Object[] insertArgs = new Object[]{
					"offers",
					"offers",
					offerId,
					description,
					"",
					String.valueOf(offerBean.getGender()),
					String.valueOf(offerBean.getCount()),
					"0",
					String.valueOf(offerBean.getOfflinePrice()),
					String.valueOf(offerBean.getOnlinePrice()),
					String.valueOf(offerBean.getChargedAmount()),
					"",
					""
			};

			// No row yet: insert only when the count is positive, so a zero or negative count for
			// an absent item does nothing. An existing row with a count of zero or less is
			// deleted. Otherwise only ITEM_COUNT is updated and the stored prices and name stay as
			// first inserted. Example: count 2 with no row inserts the row; a later count 3 sets
			// the count to 3; a later count 0 deletes the row.
			if (cursor.getCount() <= 0) {
				if (offerBean.getCount() > 0) {
					sqLiteDatabase.execSQL("DELETE FROM " + CART_TABLE + " where " + ITEM_ID + " = ?", new Object[]{offerId});
					sqLiteDatabase.execSQL(insertQuery, insertArgs);

				}
			} else if (cursor.getCount() >= 1) {
				if (offerBean.getCount() <= 0) {
					sqLiteDatabase.execSQL("DELETE FROM " + CART_TABLE + " where " + ITEM_ID + " = ?", new Object[]{offerId});

				} else {
					sqLiteDatabase.execSQL("UPDATE " + CART_TABLE + " SET " + ITEM_COUNT + " = ?" + " where " + ITEM_ID + " = ?", new Object[]{String.valueOf(offerBean.getCount()), offerId});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same count-driven upsert as offers, using the service's own category and subcategory.
	 * Exceptions here are printed and dropped, as for offers and packages.
	 */
	private void insertServiceIntoBucket(ServiceBean serviceBean) {
		sqLiteDatabase = this.getWritableDatabase();

		try {
			sqLiteDatabase = this.getReadableDatabase();
			String itemId = String.valueOf(serviceBean.getItemId());
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + CART_TABLE + " where " + ITEM_ID + " = ?", new String[]{itemId});

			String insertQuery = "INSERT INTO " + CART_TABLE + "("
					+ CATEGORY +","
					+ SUB_CATEGORY +","
					+ ITEM_ID+","
					+ ITEM_NAME+","
					+ TIMING+","
					+ GENDER+","
					+ ITEM_COUNT+","
					+ PREV_AMOUNT+","
					+ OFFLINE_PRICE+","
					+ ONLINE_PRICE+","
					+ CHARGED_AMOUNT+","
					+ SERV_IDS +","
					+ SERV_NAMES
					+ ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?);";
			Object[] insertArgs = new Object[]{
					String.valueOf(serviceBean.getCategory()),
					String.valueOf(serviceBean.getSubCategory()),
					itemId,
					String.valueOf(serviceBean.getItem()),
					String.valueOf(serviceBean.getTiming()),
					String.valueOf(serviceBean.getGender()),
					String.valueOf(serviceBean.getCount()),
					"0",
					String.valueOf(serviceBean.getOfflinePrice()),
					String.valueOf(serviceBean.getOnlinePrice()),
					String.valueOf(serviceBean.getChargedAmount()),
					"",
					""
			};

			if (cursor.getCount() <= 0) {
				if (serviceBean.getCount() > 0) {
					sqLiteDatabase.execSQL("DELETE FROM " + CART_TABLE + " where " + ITEM_ID + " = ?", new Object[]{itemId});
					sqLiteDatabase.execSQL(insertQuery, insertArgs);

				}
			} else if (cursor.getCount() >= 1) {
				if (serviceBean.getCount() <= 0) {
					sqLiteDatabase.execSQL("DELETE FROM " + CART_TABLE + " where " + ITEM_ID + " = ?", new Object[]{itemId});

				} else {
					sqLiteDatabase.execSQL("UPDATE " + CART_TABLE + " SET " + ITEM_COUNT + " = ?" + " where " + ITEM_ID + " = ?", new Object[]{String.valueOf(serviceBean.getCount()), itemId});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void insertPackageIntoBucket(PackageBean packageBean) {
		String servNames = "";
		String servIds = "";

		ArrayList<ServiceBean> servicesList = packageBean.getServices();
		for (int i = 0; i < servicesList.size(); i++) {
			servNames += "@" + servicesList.get(i).getItem();
			servIds += "@" + servicesList.get(i).getItemId();
		}
		sqLiteDatabase = this.getWritableDatabase();
		try {
			sqLiteDatabase = this.getReadableDatabase();
			String packageId = String.valueOf(packageBean.getPackageId());
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + CART_TABLE + " where " + ITEM_ID + " = ?", new String[]{packageId});

			String insertQuery = "INSERT INTO " + CART_TABLE + "("
					+ CATEGORY +","
					+ SUB_CATEGORY +","
					+ ITEM_ID+","
					+ ITEM_NAME+","
					+ TIMING+","
					+ GENDER+","
					+ ITEM_COUNT+","
					+ PREV_AMOUNT+","
					+ OFFLINE_PRICE+","
					+ ONLINE_PRICE+","
					+ CHARGED_AMOUNT+","
					+ SERV_IDS +","
					+ SERV_NAMES
					+ ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?);";
			// Package rows always use PACKAGE_CONST as the category and a single space as the
			// timing. They store the previous amount so that sumOfflinePrices can use it.
			Object[] insertArgs = new Object[]{
					PACKAGE_CONST,
					String.valueOf(packageBean.getSubCategory()),
					packageId,
					String.valueOf(packageBean.getPackageName()),
					" ",
					String.valueOf(packageBean.getGender()),
					String.valueOf(packageBean.getCount()),
					String.valueOf(packageBean.getPrevAmt()),
					String.valueOf(packageBean.getOfflineAmt()),
					String.valueOf(packageBean.getOnlineAmt()),
					String.valueOf(packageBean.getChargedAmt()),
					servIds,
					servNames
			};

			if (cursor.getCount() <= 0) {
				if (packageBean.getCount() > 0) {
					sqLiteDatabase.execSQL("DELETE FROM " + CART_TABLE + " where " + ITEM_ID + " = ?", new Object[]{packageId});
					sqLiteDatabase.execSQL(insertQuery, insertArgs);
				}
			} else if (cursor.getCount() >= 1) {
				if (packageBean.getCount() <= 0) {
					sqLiteDatabase.execSQL("DELETE FROM " + CART_TABLE + " where " + ITEM_ID + " = ?", new Object[]{packageId});

				} else {
					sqLiteDatabase.execSQL("UPDATE " + CART_TABLE + " SET " + ITEM_COUNT + " = ?" + " where " + ITEM_ID + " = ?", new Object[]{String.valueOf(packageBean.getCount()), packageId});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a two-element list: index 0 is the service beans (offer rows included) and index 1
	 * is the package beans. Both are empty if the table is empty or the read fails.
	 */
	public ArrayList fetchBucketItemBean() {
		ArrayList cartList = new ArrayList<>();
		ArrayList<ServiceBean> servList = new ArrayList<>();
		ArrayList<PackageBean> packList = new ArrayList<>();
		try {
			String selectQuery = "SELECT  * FROM " + CART_TABLE;
			sqLiteDatabase = this.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					String category = cursor.getString(cursor.getColumnIndex(CATEGORY));
					// equalsIgnoreCase with the constant first also copes with a null category,
					// which falls into the service branch.
					if (PACKAGE_CONST.equalsIgnoreCase(category)) {

						PackageBean packageBean = new PackageBean();

						packageBean.setSubCategory(cursor.getString(cursor.getColumnIndex(SUB_CATEGORY)));
						packageBean.setPackageId(cursor.getString(cursor.getColumnIndex(ITEM_ID)));
						packageBean.setPackageName(cursor.getString(cursor.getColumnIndex(ITEM_NAME)));
						packageBean.setGender(cursor.getString(cursor.getColumnIndex(GENDER)));
						// The previous amount is read with getInt, so any fractional part is
						// dropped for the bean.
						packageBean.setPrevAmt(cursor.getInt(cursor.getColumnIndex(PREV_AMOUNT)));
						packageBean.setCount(cursor.getInt(cursor.getColumnIndex(ITEM_COUNT)));
						packageBean.setOfflineAmt(cursor.getDouble(cursor.getColumnIndex(OFFLINE_PRICE)));
						packageBean.setOnlineAmt(cursor.getDouble(cursor.getColumnIndex(ONLINE_PRICE)));
						packageBean.setChargedAmt(cursor.getDouble(cursor.getColumnIndex(CHARGED_AMOUNT)));

						ArrayList<ServiceBean> serviceList = new ArrayList<>();

						String servIds = cursor.getString(cursor.getColumnIndex(SERV_IDS));
						String servNames = cursor.getString(cursor.getColumnIndex(SERV_NAMES));

						// Splitting "@5@7" gives ["", "5", "7"] because of the leading "@". The
						// loop skips index 0, and id and name positions stay aligned because both
						// strings were built in the same loop.
						String[] id = servIds.split("@");
						String[] name = servNames.split("@");
						String servicePackStr = "";
						for (int i = 0; i < id.length; i++) {
							if (i != 0) {
								ServiceBean pServBean = new ServiceBean();

								pServBean.setItemId(id[i]);
								pServBean.setItem(name[i]);
								servicePackStr += "," + name[i];
								serviceList.add(pServBean);
							}
						}
						packageBean.setServices(serviceList);
						// servicePackStr has the form ",A,B"; removing the first comma gives
						// "A,B". An empty package gives "".
						packageBean.setServicesStr(servicePackStr.replaceFirst(",", ""));
						packList.add(packageBean);
					} else {
						ServiceBean serviceBean = new ServiceBean();
						serviceBean.setCategory(category);
						serviceBean.setSubCategory(cursor.getString(cursor.getColumnIndex(SUB_CATEGORY)));
						serviceBean.setItemId(cursor.getString(cursor.getColumnIndex(ITEM_ID)));
						serviceBean.setItem(cursor.getString(cursor.getColumnIndex(ITEM_NAME)));
						serviceBean.setGender(cursor.getString(cursor.getColumnIndex(GENDER)));
						serviceBean.setTiming(cursor.getInt(cursor.getColumnIndex(TIMING)));
						serviceBean.setCount(cursor.getInt(cursor.getColumnIndex(ITEM_COUNT)));
						serviceBean.setOfflinePrice(cursor.getDouble(cursor.getColumnIndex(OFFLINE_PRICE)));
						serviceBean.setOnlinePrice(cursor.getDouble(cursor.getColumnIndex(ONLINE_PRICE)));
						serviceBean.setChargedAmount(cursor.getDouble(cursor.getColumnIndex(CHARGED_AMOUNT)));

						servList.add(serviceBean);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally closes the shared handle even after an exception; the next method
			// reopens it.
			sqLiteDatabase.close();

		}
		cartList.add(servList);
		cartList.add(packList);
		return cartList;
	}

	/**
	 * Returns every cart item id in cursor order, services, offers and packages alike.
	 */
	public ArrayList<String> fetchBucketItemIds() {
		ArrayList<String> cartList = new ArrayList<>();
		try {
			String selectQuery = "SELECT  * FROM " + CART_TABLE;

			sqLiteDatabase = this.getReadableDatabase();

			Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {

					cartList.add(cursor.getString(cursor.getColumnIndex(ITEM_ID)));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.close();

		}
		return cartList;
	}

	/**
	 * Returns two lists of maps: index 0 holds service and offer rows, index 1 holds package rows.
	 * Every map has gender, timing, count and chargedAmount as strings. Package maps also hold
	 * itemId and itemName as parallel lists of member services, plus package id, name, type and
	 * prices. Service maps hold a single itemId and itemName string along with category and
	 * prices.
	 */
	public ArrayList<ArrayList<HashMap<String, Object>>> fetchBucketItemMap() {
		ArrayList<ArrayList<HashMap<String, Object>>> result = new ArrayList<>();
		ArrayList<HashMap<String, Object>> cartList = new ArrayList<>();
		ArrayList<HashMap<String, Object>> packageList = new ArrayList<>();
		try {
			String selectQuery = "SELECT  * FROM " + CART_TABLE;

			sqLiteDatabase = this.getReadableDatabase();

			Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);

			if (cursor.moveToFirst()) {
				do {
					HashMap<String, Object> map = new HashMap<>();

					String category = cursor.getString(cursor.getColumnIndex(CATEGORY));

					map.put("gender", cursor.getString(cursor.getColumnIndex(GENDER)));
					map.put("timing", cursor.getInt(cursor.getColumnIndex(TIMING)) + "");
					map.put("count", cursor.getInt(cursor.getColumnIndex(ITEM_COUNT)) + "");
					map.put("chargedAmount", cursor.getDouble(cursor.getColumnIndex(CHARGED_AMOUNT)) + "");

					// Unlike fetchBucketItemBean, this calls equalsIgnoreCase on category itself,
					// so a null category throws and ends the read in the catch block.
					if (category.equalsIgnoreCase(PACKAGE_CONST)) {
						ArrayList<String> idList = new ArrayList<>();
						ArrayList<String> nameList = new ArrayList<>();
						String servIds = cursor.getString(cursor.getColumnIndex(SERV_IDS));
						String servNames = cursor.getString(cursor.getColumnIndex(SERV_NAMES));

						String[] id = servIds.split("@");
						String[] name = servNames.split("@");

						for (int i = 0; i < id.length; i++) {
							if (i != 0) {
								idList.add(id[i]);
								nameList.add(name[i]);
							}
						}

						map.put("itemId", idList);
						map.put("itemName", nameList);
						map.put("packageId", cursor.getString(cursor.getColumnIndex(ITEM_ID)));
						map.put("packageName", cursor.getString(cursor.getColumnIndex(ITEM_NAME)));
						map.put("packageType", cursor.getString(cursor.getColumnIndex(SUB_CATEGORY)));
						// Package prices are read with getString, which gives SQLite's text form
						// of the stored number rather than the Java double string.
						map.put("previousPrice", cursor.getString(cursor.getColumnIndex(PREV_AMOUNT)));
						map.put("totalOnlinePrice", cursor.getString(cursor.getColumnIndex(ONLINE_PRICE)));
						map.put("totalOfflinePrice", cursor.getString(cursor.getColumnIndex(OFFLINE_PRICE)));

						packageList.add(map);

					} else {
						map.put("category", category);
						map.put("subCategory", cursor.getString(cursor.getColumnIndex(SUB_CATEGORY)));
						map.put("itemId", cursor.getString(cursor.getColumnIndex(ITEM_ID)));
						map.put("itemName", cursor.getString(cursor.getColumnIndex(ITEM_NAME)));
						map.put("offlinePrice", cursor.getDouble(cursor.getColumnIndex(OFFLINE_PRICE))+"");
						map.put("onlinePrice", cursor.getDouble(cursor.getColumnIndex(ONLINE_PRICE))+"");

						cartList.add(map);
					}
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.close();

		}
		result.add(cartList);
		result.add(packageList);
		return result;
	}

	/**
	 * Maps each item id to its count, read as a double. With the primary key on ITEM_ID, each id
	 * appears once.
	 */
	public HashMap<String, Double> getProductQtyOrdered() {
		HashMap<String, Double> pdtQtyMap = new HashMap<>();
		try {
			String selectQuery = "SELECT  * FROM " + CART_TABLE;
			sqLiteDatabase = this.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					pdtQtyMap.put(cursor.getString(cursor.getColumnIndex(ITEM_ID)), cursor.getDouble(cursor.getColumnIndex(ITEM_COUNT)));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.close();

		}
		return pdtQtyMap;
	}

	/**
	 * Returns 0 when the id is not in the cart. The database is closed on both branches before
	 * returning.
	 */
	public int getItemCount(String itemId) {
		int count = 0;
		sqLiteDatabase = this.getReadableDatabase();
		Cursor cur = sqLiteDatabase.rawQuery("SELECT " + ITEM_COUNT + " FROM " + CART_TABLE + " WHERE " + ITEM_ID + " = ?", new String[]{String.valueOf(itemId)});

		if (cur.moveToFirst()) {
			count = cur.getInt(0);

			sqLiteDatabase.close();
			cur.close();
		} else {
			sqLiteDatabase.close();
			cur.close();
		}
		return count;
	}

	/**
	 * itemId and itemCount are parallel lists in the same row order. When the cart is empty, the
	 * map has no keys at all rather than empty lists.
	 */
	public HashMap<String, ArrayList<String>> getListItemIdAndCount() {
		HashMap<String, ArrayList<String>> map = new HashMap<>();
		ArrayList<String> itemIds = new ArrayList<>();
		ArrayList<String> itemCounts = new ArrayList<>();

		sqLiteDatabase = this.getReadableDatabase();
		Cursor cur = sqLiteDatabase.rawQuery("SELECT " + ITEM_ID + "," + ITEM_COUNT + " FROM " + CART_TABLE, null);

		if (cur.moveToFirst()) {
			do {
				itemIds.add(cur.getString(cur.getColumnIndex(ITEM_ID)));
				itemCounts.add(cur.getInt(cur.getColumnIndex(ITEM_COUNT)) + "");
			} while (cur.moveToNext());
			sqLiteDatabase.close();
			cur.close();
		} else {
			sqLiteDatabase.close();
			cur.close();
		}
		if (itemIds.size() > 0) {
			map.put("itemId", itemIds);
			map.put("itemCount", itemCounts);
		}
		return map;
	}

	/**
	 * Totals offline price times count, then replaces each package's offline contribution with its
	 * previous amount. Example: a service at 100 times 2 plus a package with offline 300 and
	 * previous 400 times 1 gives 500, minus 300 gives 200, plus 400 gives 600. Each SUM is read
	 * with getInt.
	 */
	public int sumOfflinePrices() {
		int sum = 0;

		sqLiteDatabase = this.getReadableDatabase();
		Cursor cur = sqLiteDatabase.rawQuery("SELECT SUM( " + OFFLINE_PRICE + " * " + ITEM_COUNT + ") FROM " + CART_TABLE, null);

		// An aggregate query with no GROUP BY returns exactly one row, so this branch runs even
		// for an empty cart.
		if (cur.moveToFirst()) {
			sum = cur.getInt(0);
			sqLiteDatabase.close();
			cur.close();
			// Packages count at their previous amount instead of the offline price
			sqLiteDatabase = this.getReadableDatabase();
			// The literal 'Package' is compared case-sensitively here. It matches rows because the
			// package insert always stores PACKAGE_CONST.
			Cursor cur1 = sqLiteDatabase.rawQuery("SELECT SUM( " + OFFLINE_PRICE + " * " + ITEM_COUNT + ") FROM " + CART_TABLE + " WHERE " + CATEGORY + " = 'Package'", null);
			if (cur1.moveToFirst()) {
				sum -= cur1.getInt(0);
			}
			sqLiteDatabase.close();
			cur1.close();
			sqLiteDatabase = this.getReadableDatabase();
			Cursor cur2 = sqLiteDatabase.rawQuery("SELECT SUM( " + PREV_AMOUNT + " * " + ITEM_COUNT + ") FROM " + CART_TABLE + " WHERE " + CATEGORY + " = 'Package'", null);
			if (cur2.moveToFirst()) {
				sum += cur2.getInt(0);
			}
			sqLiteDatabase.close();
			cur2.close();
		} else {
			sqLiteDatabase.close();
			cur.close();
		}
		return sum;
	}

	/**
	 * Sum of charged amount times count over every row, with no package adjustment. After
	 * changeChargedAmount this equals the plain offline-price total.
	 */
	public int sumChargedAmt() {
		int sum = 0;

		sqLiteDatabase = this.getReadableDatabase();
		Cursor cur = sqLiteDatabase.rawQuery("SELECT SUM( " + CHARGED_AMOUNT + " * " + ITEM_COUNT + ") FROM " + CART_TABLE, null);

		if (cur.moveToFirst()) {
			sum = cur.getInt(0);
			sqLiteDatabase.close();
			cur.close();
		} else {
			sqLiteDatabase.close();
			cur.close();
		}
		return sum;
	}

	/**
	 * Sum of online price times count over every row, packages included at their stored online
	 * amount.
	 */
	public int sumOnlineAmt() {
		int sum = 0;

		sqLiteDatabase = this.getReadableDatabase();
		Cursor cur = sqLiteDatabase.rawQuery("SELECT SUM( " + ONLINE_PRICE + " * " + ITEM_COUNT + ") FROM " + CART_TABLE, null);

		if (cur.moveToFirst()) {
			sum = cur.getInt(0);
			sqLiteDatabase.close();
			cur.close();
		} else {
			sqLiteDatabase.close();
			cur.close();
		}
		return sum;
	}

	/**
	 * Copies the offline price into the charged amount for every row, so later charged totals
	 * follow offline prices.
	 */
	public void changeChargedAmount() {
		sqLiteDatabase = this.getWritableDatabase();
		sqLiteDatabase.execSQL("UPDATE " + CART_TABLE + " SET " + CHARGED_AMOUNT + " = " + OFFLINE_PRICE);
		sqLiteDatabase.close();
	}

	/**
	 * Counts distinct cart rows, not the quantities inside them: two of one service count as 1.
	 * Only the cursor is closed; the database stays open.
	 */
	public int getCartCount() {
		String countQuery = "SELECT  * FROM " + CART_TABLE;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int cnt = cursor.getCount();
		cursor.close();
		return cnt;
	}

	/**
	 * Empties the cart by dropping and recreating the table with the same schema. If the drop
	 * succeeds and the create fails, the table is left missing.
	 */
	public void recreateCart() {
		sqLiteDatabase = this.getWritableDatabase();
		try {
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + CART_TABLE);
			sqLiteDatabase.execSQL(CREATE_CART_TABLE);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.close();
		}
	}

	/**
	 * Deletes the row for this id whatever its count. The loop runs the same DELETE once for each
	 * matching row, and the primary key allows at most one.
	 */
	public void deleteZeroCountRow(String itemId) {
		sqLiteDatabase = this.getWritableDatabase();
		try {
			String id = String.valueOf(itemId);
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + CART_TABLE + " where " + ITEM_ID + " = ?", new String[]{id});
			if (cursor.getCount() >= 1) {
				if (cursor.moveToFirst()) {
					do {
						sqLiteDatabase.execSQL("DELETE FROM " + CART_TABLE + " where " + ITEM_ID + " = ?", new Object[]{id});
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.close();
		}
	}
}
