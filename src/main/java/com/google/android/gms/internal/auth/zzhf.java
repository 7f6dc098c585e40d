/*
 * Implements float and double reads and writes at an object offset by reinterpreting bits through
 * the inherited int and long accessors zzi, zzm, zzj and zzn, using an Unsafe handed up to zzhh.
 * Boolean reads and writes go to one of two zzhi helpers, chosen by the static flag zzhi.zza.
 */
package com.google.android.gms.internal.auth;

import sun.misc.Unsafe;

final class zzhf extends zzhh {
    zzhf(Unsafe unsafe) {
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
        // For example, d = 1.5 becomes the bits 0x3FF8000000000000 passed to zzn, and zza turns
        // those same bits back into 1.5.
        zzn(obj, j, Double.doubleToLongBits(d));
    }

    @Override
    public final void zze(Object obj, long j, float f) {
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
