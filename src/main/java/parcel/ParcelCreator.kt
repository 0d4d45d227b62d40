/*
 * Rebuilds parcelable objects from a Parcel for a creator that is fixed to one type code.
 * createFromParcel and newArray switch on the same code: 0 to 21 each map to one class, and any
 * other value falls through to O_2. Each branch reads in a fixed sequence that must match the
 * order the writer used, because one extra or missing read shifts every later value. Several
 * branches hand the parcel to an existing CREATOR or constructor and then read trailing fields
 * themselves.
 */
package parcel

import V.l_2

import android.content.Intent
import android.content.IntentSender
import android.media.MediaDescription
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat

import androidx.fragment.app.Z_2
import androidx.fragment.app.e0_2
import androidx.fragment.app.h0_2
import androidx.recyclerview.widget.k0_2
import androidx.recyclerview.widget.l0_2
import androidx.recyclerview.widget.w_2
import androidx.versionedparcelable.ParcelImpl

import com.google.android.material.datepicker.o_2

import f.j

import java.util.ArrayList
import java.util.Locale

import o.O_2

/**
 * A single [Parcelable.Creator] shared by several parcelable types; [type] selects the one that is created.
 */
class ParcelCreator(val type: Int) : Parcelable.Creator<Any> {
    override fun createFromParcel(p: Parcel): Any? = when (type) {
        0  -> ParcelImpl.CREATOR.createFromParcel(p)
        // The int is read after the constructor receives the parcel, so it is the value that
        // follows whatever the constructor reads.
        1 -> l_2(p).apply {
            d = p.readInt()
        }
        2 -> MediaItem.CREATOR.createFromParcel(p)
        3 -> MediaDescriptionCompat.fromMediaDescription(MediaDescription.CREATOR.createFromParcel(p))
        4 -> MediaMetadataCompat.CREATOR.createFromParcel(p)
        5 -> RatingCompat.CREATOR.createFromParcel(p)
        6 -> androidx.fragment.app.b_2(p)
        7 -> androidx.fragment.app.c_2(p)
        8 -> Z_2().apply { d = p.readString(); e = p.readInt() }
        // h, i and j get defaults first, but each is reassigned by a read below, so the parcel's
        // values are what remain.
        9 -> e0_2().apply {
            h = null
            i = ArrayList()
            j = ArrayList()
            d = p.createStringArrayList()
            e = p.createStringArrayList()
            f = p.createTypedArray(androidx.fragment.app.b_2.CREATOR)
            g = p.readInt()
            h = p.readString()
            i = p.createStringArrayList()
            j = p.createTypedArrayList(androidx.fragment.app.c_2.CREATOR)
            k = p.createTypedArrayList(Z_2.CREATOR)
        }
        10 -> h0_2(p)
        11 -> w_2().apply {
            d = p.readInt()
            e = p.readInt()
            // Booleans travel as ints: only 1 means true, and any other value means false.
            f = p.readInt() == 1
        }
        12 -> k0_2().apply {
            d = p.readInt()
            e = p.readInt()
            g = p.readInt() == 1
            // A length prefix: the array is allocated and filled only when the length is positive;
            // otherwise f is not assigned here.
            val readInt = p.readInt()
            if (readInt > 0) {
                f = IntArray(readInt)
                p.readIntArray(f)
            }
        }
        13 -> l0_2().apply {
            d = p.readInt()
            e = p.readInt()
            // Here the lengths are also stored, in f and h, beside the arrays g and i they size; a
            // length of 0 reads no array data.
            val readInt2 = p.readInt()
            f = readInt2
            if (readInt2 > 0) {
                g = IntArray(readInt2)
                p.readIntArray(g)
            }
            val readInt3 = p.readInt()
            h = readInt3
            if (readInt3 > 0) {
                i = IntArray(readInt3)
                p.readIntArray(i)
            }
            k = p.readInt() == 1
            l = p.readInt() == 1
            m = p.readInt() == 1
            j = p.readArrayList(k0_2::class.java.classLoader)
        }
        // A null binder gives a null d. A binder whose queryLocalInterface for c.b_2.b returns a
        // c.b_2 is used directly; any other binder is wrapped in a new c.a_2.
        14 -> c.d_2().also { receiver ->
            val binder = p.readStrongBinder()
            receiver.d = if (binder == null) {
                null
            } else {
                val localInterface = binder.queryLocalInterface(c.b_2.b)
                if (localInterface is c.b_2) {
                    localInterface
                } else {
                    c.a_2().apply { c = binder }
                }
            }
        }
        15 -> {
            val first = p.readParcelable<o_2>(o_2::class.java.classLoader)
            val second = p.readParcelable<o_2>(o_2::class.java.classLoader)
            val third = p.readParcelable<o_2>(o_2::class.java.classLoader)
            val validator = p.readParcelable<com.google.android.material.datepicker.d_2>(
                com.google.android.material.datepicker.d_2::class.java.classLoader
            )
            // The values are read as first, second, third and then the d_2 value, but the
            // constructor takes validator before third, followed by one more int.
            com.google.android.material.datepicker.b_2(first, second, validator, third, p.readInt())
        }
        16 -> com.google.android.material.datepicker.d_2(p.readLong())
        17 -> o_2.a(p.readInt(), p.readInt())
        // l, n, o, this.p and w get defaults here, yet each is reassigned by a read below. this.p
        // is written out because a bare p names the parcel parameter.
        18 -> d2.b_2(0).apply {
            l = 255
            n = -2
            o = -2
            this.p = -2
            w = java.lang.Boolean.TRUE
            d = p.readInt()
            // The nullable Ints are read with readSerializable, so a written null stays null, and
            // a value of any other type fails the cast.
            e = p.readSerializable() as Int?
            f = p.readSerializable() as Int?
            g = p.readSerializable() as Int?
            h = p.readSerializable() as Int?
            i = p.readSerializable() as Int?
            j = p.readSerializable() as Int?
            k = p.readSerializable() as Int?
            l = p.readInt()
            m = p.readString()
            n = p.readInt()
            o = p.readInt()
            this.p = p.readInt()
            r = p.readString()
            s = p.readString()
            t = p.readInt()
            v = p.readSerializable() as Int?
            x = p.readSerializable() as Int?
            y = p.readSerializable() as Int?
            z = p.readSerializable() as Int?
            A = p.readSerializable() as Int?
            B = p.readSerializable() as Int?
            C = p.readSerializable() as Int?
            F = p.readSerializable() as Int?
            D = p.readSerializable() as Int?
            E = p.readSerializable() as Int?
            w = p.readSerializable() as Boolean?
            q = p.readSerializable() as Locale?
            G = p.readSerializable() as Boolean?
        }
        19 -> f.a_2(p)
        20 -> {
            // The IntentSender is asserted non-null, the Intent may be null, and two ints follow.
            val sender = p.readParcelable<Parcelable>(IntentSender::class.java.classLoader)!! as IntentSender
            val intent = p.readParcelable<Intent>(Intent::class.java.classLoader)
            j(sender, intent, p.readInt(), p.readInt())
        }
        21 -> k2.b_2(p).apply {
            // readValue carries its own type tag, so this trailing value may be null; it is cast
            // to Int?.
            val readValue = p.readValue(k2.b_2::class.java.classLoader)
            d = readValue as Int?
        }
        else -> O_2(p).apply {
            // One byte holds the flag, and any non-zero value means true.
            d = p.readByte() != 0.toByte()
        }
    }
    /**
     * Must map each code to the same class as createFromParcel, so arrays match the objects
     * produced.
     */
    override fun newArray(i: Int): Array<out Any?> = when (type) {
        0  -> arrayOfNulls<ParcelImpl>(i)
        1 -> arrayOfNulls<l_2>(i)
        2 -> arrayOfNulls<MediaItem>(i)
        3 -> arrayOfNulls<MediaDescriptionCompat>(i)
        4 -> arrayOfNulls<MediaMetadataCompat>(i)
        5 -> arrayOfNulls<RatingCompat>(i)
        6 -> arrayOfNulls<androidx.fragment.app.b_2>(i)
        7 -> arrayOfNulls<androidx.fragment.app.c_2>(i)
        8 -> arrayOfNulls<Z_2>(i)
        9 -> arrayOfNulls<e0_2>(i)
        10 -> arrayOfNulls<h0_2>(i)
        11 -> arrayOfNulls<w_2>(i)
        12 -> arrayOfNulls<k0_2>(i)
        13 -> arrayOfNulls<l0_2>(i)
        14 -> arrayOfNulls<c.d_2>(i)
        15 -> arrayOfNulls<com.google.android.material.datepicker.b_2>(i)
        16 -> arrayOfNulls<com.google.android.material.datepicker.d_2>(i)
        17 -> arrayOfNulls<o_2>(i)
        18 -> arrayOfNulls<d2.b_2>(i)
        19 -> arrayOfNulls<f.a_2>(i)
        20 -> arrayOfNulls<j>(i)
        21 -> arrayOfNulls<k2.b_2>(i)
        else -> arrayOfNulls<O_2>(i)
    }
}
