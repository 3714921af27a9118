/*
 * Describes how an event repeats: a frequency stored as an int index into Frequency, an optional
 * until string, and a bit mask of weekdays. getDayCodes turns the mask into two-letter codes. The
 * three values are parceled in a fixed order so a Recurrence can travel inside a PresenceEvent.
 */
package com.evrizo.mobile.android.presence;

import android.os.Parcel;
import android.os.Parcelable;

public class Recurrence implements Parcelable {

  public enum Frequency {
    DAILY,
    WEEKLY,
    MONTHLY,
    YEARLY;

    /**
     * Looks a frequency up by exact, case-sensitive name and falls back to DAILY for any name that
     * does not match.
     */
    public static Frequency parse(String name) {
      try {
        return Frequency.valueOf(name);
      } catch (IllegalArgumentException e) {
        return DAILY;
      }
    }
  }

  private int frequency;
  private String until = null;
  /**
   * Bit mask with Sunday as bit 0 up to Saturday as bit 6; 0 means no days.
   */
  private int daysOfWeek = 0;

  public Recurrence(int frequency, String until, int daysOfWeek) {
    this.frequency = frequency;
    this.until = until;
    this.daysOfWeek = daysOfWeek;
  }

  public int getDaysOfWeek() {
    return daysOfWeek;
  }

  /**
   * Joins the codes of the set bits in Sunday-to-Saturday order with commas. Example: 34 is 32
   * plus 2, giving "MO,FR"; 0 gives an empty string, and bits above 0x40 are ignored.
   */
  public String getDayCodes() {
    String result = "";

    if ((daysOfWeek & 1) == 1) { // Sunday
      result += "SU";
    }

    if ((daysOfWeek & 2) == 2) { // Monday
      if (result.length() != 0) result += ",";
      result += "MO";
    }

    if ((daysOfWeek & 4) == 4) { //Tueasday
      if (result.length() != 0) result += ",";
      result += "TU";
    }

    if ((daysOfWeek & 8) == 8) { //Wednesday
      if (result.length() != 0) result += ",";
      result += "WE";
    }

    if ((daysOfWeek & 0x10) == 16) { //Thursday
      if (result.length() != 0) result += ",";
      result += "TH";
    }

    if ((daysOfWeek & 0x20) == 32) { //Friday
      if (result.length() != 0) result += ",";
      result += "FR";
    }

    if ((daysOfWeek & 0x40) == 64) { //Saturday
      if (result.length() != 0) result += ",";
      result += "SA";
    }

    return result;
  }

  /**
   * frequency is used as an index into Frequency order, so it must be 0 to 3 or this throws
   * ArrayIndexOutOfBoundsException.
   */
  public String getFrequencyName() {
    return Frequency.values()[frequency].name();
  }

  public int getFrequency() {
    return frequency;
  }

  public String getUntil() {
    return until;
  }

  public static final Parcelable.Creator<Recurrence> CREATOR = new Parcelable.Creator<Recurrence>() {
    @Override
    public Recurrence createFromParcel(Parcel in) {
      return new Recurrence(in);
    }

    @Override
    public Recurrence[] newArray(int size) {
      return new Recurrence[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * readFromParcel reads these three values back in this same order.
   */
  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(frequency);
    out.writeString(until);
    out.writeInt(daysOfWeek);
  }

  public void readFromParcel(Parcel in) {
    frequency = in.readInt();
    until = in.readString();
    daysOfWeek = in.readInt();
  }


  public Recurrence(Parcel in) {
    readFromParcel(in);
  }


}
