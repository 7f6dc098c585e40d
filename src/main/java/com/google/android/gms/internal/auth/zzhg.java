/*
 * Matches zzhf method for method: an Unsafe-backed accessor that gets float and double access from
 * the inherited int and long accessors by bit reinterpretation, and sends boolean access to zzhi
 * depending on zzhi.zza.
 */
package com.google.android.gms.internal.auth;

import sun.misc.Unsafe;

final class zzhg extends zzhh {
    zzhg(Unsafe unsafe) {
        super(unsafe);
    }

    @Override
    public final double zza(Object obj, long j) {
        return Double.longBitsToDouble(zzj(obj, j));
    }

    @Override
    public final float zzb(Object obj, long j) {
        return Float.intBitsToFloat(zzi(obj, j));
    }

    @Override
    public final void zzc(Object obj, long j, boolean z) {
        if (!zzhi.zza) {
            zzhi.access$8400(obj, j, z);
        } else {
            zzhi.access$7800(obj, j, z);
        }
    }

    @Override
    public final void zzd(Object obj, long j, double d) {
        zzn(obj, j, Double.doubleToLongBits(d));
    }

    @Override
    public final void zze(Object obj, long j, float f) {
        // floatToIntBits maps every NaN to 0x7fc00000, so NaN payload bits are not kept, while
        // 1.0f is stored as 0x3F800000.
        zzm(obj, j, Float.floatToIntBits(f));
    }

    @Override
    public final boolean zzf(Object obj, long j) {
        if (!zzhi.zza) {
            return zzhi.zzr(obj, j);
        }
        return zzhi.zzq(obj, j);
    }
}
