package com.ixneren.common.android;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

/**
 * Adapter suggesting the phone numbers of contacts matching a filter.
 */
public class PhoneNumberAdapter extends ResourceCursorAdapter {
  protected static final String[] CONTACT_PROJECTION = new String[] {
      Contacts._ID,
      Contacts.DISPLAY_NAME,
      Contacts.HAS_PHONE_NUMBER
  };
  protected static final String[] PHONE_PROJECTION = new String[] {
      Phone._ID,
      Phone.NUMBER,     
  };
  /**
   * Indices follow the projection order. NUMBER_INDEX applies to PHONE_PROJECTION, the others to
   * CONTACT_PROJECTION.
   */
  public static final int ID_INDEX = 0;
  public static final int NAME_INDEX = 1;
  public static final int HAS_PHONE_INDEX = 2;
   
  public static final int NUMBER_INDEX = 1;
  /**
   * Most contacted contacts come first, ties ordered by display name.
   */
  protected static final String SORT_ORDER = Contacts.TIMES_CONTACTED + " DESC, " + Contacts.DISPLAY_NAME;
  
  protected final ContentResolver contentResolver;
  private int resIdText1;
  private int resIdText2;

  /**
   * A single field shared by all rows. Every row shows the name of the contact last picked by
   * runQueryOnBackgroundThread.
   */
  private String name; //contact name, used to record name retrieved from filter and print it with the address
  private Format format;
  
  public enum Format {
    NUMBER_ONLY, //returns the phone number of the selected entry
    COMPLETE_ADDRESS; //full address "name <number>"
  }

  /**
   * Constructor.
   * 
   * @param context The context where the ListView associated with this adapter is running
   * @param layout resource identifier of a layout file that defines the views for this list item.  
   * @param resIdText1 resource identifier of the view to bind 1st TextView
   * @param resIdText2 resource identifier of the view to bind 2nd TextView
   */
  public PhoneNumberAdapter(  
      Context context,
      int layout,
      int resIdText1, 
      int resIdText2,
      Format format) {
   
    // Starts with no cursor. Rows appear only after a filter query returns one.
    super(context, layout, null);
    contentResolver = context.getContentResolver();
    this.resIdText1 = resIdText1;
    this.resIdText2 = resIdText2;
    this.format = format;
  }

  /** 
   * {@inheritDoc}
   */
  @Override
  public final String convertToString(Cursor cursor) {
    String number = cursor.getString(NUMBER_INDEX);
    
    // Any format other than NUMBER_ONLY gives "name <number>", or just the number when name is
    // null.
    switch(format) {
    case NUMBER_ONLY:
      return number;
    default:
    }
    return addressToString(number,name);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    TextView textView1 = (TextView) view.findViewById(resIdText1);
    TextView textView2 = (TextView) view.findViewById(resIdText2);
    textView1.setText(name);
    textView2.setText(cursor.getString(NUMBER_INDEX));
  }
  
  /** 
   * {@inheritDoc}
   */
  @Override
  public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

    // A null constraint gives no suggestions.
    if (constraint == null) {
      return null;
    }
    String filter = constraint.toString();

    Uri contactURI = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(filter));

    Cursor cursor = contentResolver.query(contactURI, CONTACT_PROJECTION, null, null, SORT_ORDER);
    try {
        
    if (cursor != null && cursor.getCount() > 0) {
      // Stops at the first matching contact that has a phone number and returns that contact's
      // phone rows.
      while (cursor.moveToNext()) {
        String contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));
        name= cursor.getString(NAME_INDEX);  //get contact name linked to the filter
        // HAS_PHONE_NUMBER is parsed from its string form. A non-numeric value throws
        // NumberFormatException.
        int hasPhone = Integer.parseInt(cursor.getString(HAS_PHONE_INDEX));
        if(hasPhone>0) {
          Cursor pCursor = contentResolver.query(
                  Phone.CONTENT_URI,
                  PHONE_PROJECTION,
                  Phone.CONTACT_ID + " = ?",
                  new String[] { contactId }, null);
          
          return pCursor;
        } 
      }
    }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  /**
   * Transform a phone number into a complete address "name <number>"
   */
  public static String addressToString(String address, String name){
    if (name != null ){
      // A name holding any of ( ) < > @ , ; : \ " . [ ] is quoted, e.g. A. B and 123 give "A. B"
      // <123>.
      if (name.matches(".*[\\(\\)<>@,;:\\\\\".\\[\\]].*")) {
        String quotedName = quoteString(name);
        return quotedName + " <" + address + ">";
      } else {
        return name + " <" + address + ">";
      }
    }
      else return address;
  }

  /**
   * Surround a string by quotes if it isn't already
   */
  public static  String quoteString(String s) {
    if (s == null) {
      return null;
    }
    // Needs a quote at both ends, so a lone " is wrapped again into """.
    if (!s.matches("^\".*\"$")) {
      return "\"" + s + "\"";
    }
    return s;
  }
  
  
}
