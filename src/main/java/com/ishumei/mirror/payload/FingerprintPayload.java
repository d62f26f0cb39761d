/*
 * Holds a flat record of named values, each public field tagged with a FieldKey annotation that
 * carries a short key string, alongside plain setters for the fields. Callers can fill a payload
 * either by assigning the public fields directly or by calling the setters. Both paths write the
 * same field, and neither checks nor converts the value. All fields are reference types, so any
 * value left unset stays null, and collections are kept as the very objects handed in. No method
 * reads the fields back, so consumers must read the public fields or their annotations themselves.
 */
package com.ishumei.mirror.payload;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * There is no explicit constructor, so the implicit no-argument one is used and every field starts
 * as null. Nothing overrides equals, hashCode or toString, so two payloads holding the same values
 * still compare by identity.
 */
public class FingerprintPayload {
    /**
     * Each key string repeats the number in the field name with an a prefix, so text37 carries
     * a37. Keep the two in step when adding a field, because the declaration order follows neither
     * numeric order nor any grouping.
     */
    @FieldKey("a37")
    public Integer text37;
    @FieldKey("a38")
    public String text38;
    @FieldKey("a44")
    public String text44;
    @FieldKey("a84")
    public String text84;
    @FieldKey("a19")
    public String text19;
    @FieldKey("a9")
    public Long text9;
    @FieldKey("a10")
    public String text10;
    @FieldKey("a11")
    public String text11;
    @FieldKey("a12")
    public Integer text12;
    @FieldKey("a13")
    public String text13;
    @FieldKey("a14")
    public String text14;
    @FieldKey("a15")
    public String text15;
    /**
     * Lists keep insertion order and allow duplicates, unlike the Set fields further down.
     */
    @FieldKey("a17")
    public List<String> text17;
    /**
     * Values are strings only, so numbers must be turned into text before they go in. The
     * Map<String,Object> fields accept any value type instead.
     */
    @FieldKey("a18")
    public Map<String,String> text18;
    @FieldKey("a20")
    public String text20;
    @FieldKey("a22")
    public String text22;
    @FieldKey("a23")
    public String text23;
    @FieldKey("a24")
    public String text24;
    @FieldKey("a25")
    public String text25;
    @FieldKey("a26")
    public String text26;
    @FieldKey("a27")
    public List<String> text27;
    /**
     * Values are typed Object, so nested maps, lists and numbers can sit side by side, and a
     * reader must check each entry's type before casting it.
     */
    @FieldKey("a28")
    public Map<String,Object> text28;
    @FieldKey("a29")
    public String text29;
    @FieldKey("a31")
    public String text31;
    @FieldKey("a32")
    public Integer text32;
    @FieldKey("a33")
    public String text33;
    @FieldKey("a34")
    public Integer text34;
    @FieldKey("a35")
    public String text35;
    @FieldKey("a36")
    public String text36;
    @FieldKey("a40")
    public Long text40;
    @FieldKey("a41")
    public String text41;
    @FieldKey("a42")
    public String text42;
    @FieldKey("a43")
    public String text43;
    @FieldKey("a1")
    public String text1;
    @FieldKey("a5")
    public String text5;
    @FieldKey("a45")
    public String text45;
    @FieldKey("a46")
    public Map<String,String> text46;
    @FieldKey("a47")
    public List<String> text47;
    @FieldKey("a30")
    public String text30;
    @FieldKey("a48")
    public Long text48;
    @FieldKey("a49")
    public String text49;
    @FieldKey("a55")
    public String text55;
    @FieldKey("a63")
    public List<String> text63;
    @FieldKey("a69")
    public Long text69;
    /**
     * Values are boxed Integers. If the map implementation allows a null value, unboxing that
     * entry to int throws NullPointerException.
     */
    @FieldKey("a72")
    public Map<String,Integer> text72;
    @FieldKey("a73")
    public Integer text73;
    /**
     * A Set drops duplicates, so adding the same string twice leaves one entry. Whether order is
     * kept depends on the Set implementation stored here.
     */
    @FieldKey("a85")
    public Set<String> text85;
    @FieldKey("a88")
    public String text88;
    @FieldKey("a97")
    public String text97;
    @FieldKey("a98")
    public String text98;
    @FieldKey("a108")
    public String text108;
    @FieldKey("a86")
    public String text86;
    /**
     * Typed Object, so any value can be stored here, including a collection or a boxed number.
     * Readers must test its runtime type before using it.
     */
    @FieldKey("a16")
    public Object text16;
    @FieldKey("a109")
    public String text109;
    @FieldKey("a110")
    public String text110;
    @FieldKey("a39")
    public String text39;
    @FieldKey("a2")
    public String text2;
    @FieldKey("a50")
    public Map<String,String> text50;
    @FieldKey("a51")
    public List<String> text51;
    @FieldKey("a52")
    public Map<String,Object> text52;
    @FieldKey("a53")
    public Map<String,Object> text53;
    @FieldKey("a54")
    public String text54;
    @FieldKey("a56")
    public String text56;
    @FieldKey("a57")
    public Integer text57;
    @FieldKey("a58")
    public String text58;
    @FieldKey("a59")
    public String text59;
    @FieldKey("a60")
    public String text60;
    @FieldKey("a61")
    public List<String> text61;
    @FieldKey("a6")
    public String text6;
    @FieldKey("a62")
    public String text62;
    @FieldKey("a64")
    public Map<String, Object> text64;
    @FieldKey("a65")
    public Long text65;
    @FieldKey("a7")
    public String text7;
    @FieldKey("a67")
    public Map<String,String> text67;
    @FieldKey("a68")
    public List<String> text68;
    @FieldKey("a70")
    public Long text70;
    @FieldKey("a71")
    public Long text71;
    @FieldKey("a8")
    public String text8;
    @FieldKey("a3")
    public String text3;
    @FieldKey("a66")
    public Map<String,String> text66;
    @FieldKey("a74")
    public Integer text74;
    @FieldKey("a75")
    public Integer text75;
    @FieldKey("a76")
    public String text76;
    @FieldKey("a77")
    public Map<String, Object> text77;
    /**
     * Elements of mixed types are allowed. Duplicate detection relies on each element's equals and
     * hashCode, so a mutable element changed after insertion may no longer be found.
     */
    @FieldKey("a78")
    public Set<Object> text78;
    @FieldKey("a79")
    public String text79;
    @FieldKey("a4")
    public String text4;
    @FieldKey("a80")
    public String text80;
    @FieldKey("a81")
    public String text81;
    @FieldKey("a82")
    public String text82;
    @FieldKey("a83")
    public String text83;
    /**
     * If a consumer walks these fields by reflection, it gets them in an order the JVM does not
     * promise to match source order.
     */
    @FieldKey("a111")
    public String text111;

    // a12
    public void setText12(Integer text12) {
        // Assigns the argument as given. Passing null clears the field, and there is no range
        // check, so negative or zero values are stored unchanged.
        this.text12 = text12;
    }

    // a9
    public void setText9(Long text9) {
        this.text9 = text9;
    }

    // a16
    public void setText16(Object text16) {
        // Accepts any object and keeps the reference itself, so if the caller later changes a
        // mutable object, the value held here changes too.
        this.text16 = text16;
    }

    // a88
    public void setText88(String text88) {
        this.text88 = text88;
    }

    public void setText17(List<String> text17) {
        // Stores the caller's list, not a copy. Anything the caller later adds appears here, and
        // clearing that list empties this field as well.
        this.text17 = text17;
    }

    public void setText18(Map<String, String> text18) {
        this.text18 = text18;
    }

    public void setText85(Set<String> text85) {
        // The set is kept by reference, so its duplicate handling and ordering are whatever that
        // set's class provides.
        this.text85 = text85;
    }

    /**
     * The setters return void rather than this, so calls cannot be chained and each must be its
     * own statement.
     */
    public void setText34(Integer text34) {
        this.text34 = text34;
    }

    public void setText40(Long text40) {
        this.text40 = text40;
    }

    public void setText86(String text86) {
        this.text86 = text86;
    }

    public void setText48(Long text48) {
        this.text48 = text48;
    }

    public void setText84(String text84) {
        this.text84 = text84;
    }

    // a32
    public void setText32(Integer text32) {
        this.text32 = text32;
    }

    public void setText5(String text5) {
        this.text5 = text5;
    }

    public void setText55(String text55) {
        this.text55 = text55;
    }

    public void setText63(List<String> text63) {
        this.text63 = text63;
    }

    public void setText69(Long text69) {
        this.text69 = text69;
    }

    public void setText72(Map<String, Integer> text72) {
        // Replaces the whole map instead of merging into it, so entries from an earlier call are
        // dropped.
        this.text72 = text72;
    }

    public void setText10(String text10) {
        this.text10 = text10;
    }

    public void setText11(String text11) {
        this.text11 = text11;
    }

    // a52
    public void setText52(Map<String, Object> text52) {
        // The given map is kept itself. If the caller passes an unmodifiable map, any later
        // in-place change through this field throws UnsupportedOperationException.
        this.text52 = text52;
    }

    public void setText53(Map<String, Object> text53) {
        this.text53 = text53;
    }

    public void setText56(String text56) {
        this.text56 = text56;
    }

    public void setText57(Integer text57) {
        this.text57 = text57;
    }

    public void setText60(String text60) {
        this.text60 = text60;
    }

    public void setText61(List<String> text61) {
        this.text61 = text61;
    }

    public void setText62(String text62) {
        this.text62 = text62;
    }

    public void setText64(Map<String, Object> text64) {
        this.text64 = text64;
    }

    public void setText65(Long text65) {
        this.text65 = text65;
    }

    public void setText67(Map<String, String> text67) {
        this.text67 = text67;
    }

    public void setText68(List<String> text68) {
        this.text68 = text68;
    }

    public void setText70(Long text70) {
        this.text70 = text70;
    }

    public void setText71(Long text71) {
        this.text71 = text71;
    }

    public void setText66(Map<String, String> text66) {
        this.text66 = text66;
    }

    public void setText74(Integer text74) {
        this.text74 = text74;
    }

    public void setText75(Integer text75) {
        this.text75 = text75;
    }

    public void setText76(String text76) {
        this.text76 = text76;
    }

    public void setText77(Map<String, Object> text77) {
        this.text77 = text77;
    }

    public void setText78(Set<Object> text78) {
        // Last write wins. Calling this twice keeps only the second set, and this payload no
        // longer refers to the first.
        this.text78 = text78;
    }

    public void setText79(String text79) {
        this.text79 = text79;
    }

    public void setText80(String text80) {
        this.text80 = text80;
    }

    public void setText81(String text81) {
        this.text81 = text81;
    }

    public void setText82(String text82) {
        this.text82 = text82;
    }

    public void setText83(String text83) {
        this.text83 = text83;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    // a6
    public void setText6(String text6) {
        this.text6 = text6;
    }

    public void setText47(List<String> text47) {
        this.text47 = text47;
    }

    public void setText46(Map<String, String> text46) {
        this.text46 = text46;
    }

    //a7
    public void setText7(String text7) {
        this.text7 = text7;
    }

    public void setText50(Map<String, String> text50) {
        this.text50 = text50;
    }

    public void setText51(List<String> text51) {
        this.text51 = text51;
    }

    // a2
    public void setText2(String text2) {
        this.text2 = text2;
    }

    public void setText3(String text3) {
        this.text3 = text3;
    }

    public void setText4(String text4) {
        this.text4 = text4;
    }

    // a13
    public void setText13(String text13) {
        this.text13 = text13;
    }

    // a28
    public void setText28(Map<String, Object> text28) {
        this.text28 = text28;
    }

    // a22
    public void setText22(String text22) {
        this.text22 = text22;
    }

    public void setText36(String text36) {
        this.text36 = text36;
    }

    // a35
    public void setText35(String text35) {
        this.text35 = text35;
    }

    // a37
    public void setText37(Integer text37) {
        this.text37 = text37;
    }

    public void setText38(String text38) {
        this.text38 = text38;
    }

    // a45
    public void setText45(String text45) {
        this.text45 = text45;
    }

    public void setText19(String text19) {
        this.text19 = text19;
    }

    public void setText49(String text49) {
        this.text49 = text49;
    }

    public void setText43(String text43) {
        this.text43 = text43;
    }

    public void setText44(String text44) {
        this.text44 = text44;
    }

    // a24
    public void setText24(String text24) {
        this.text24 = text24;
    }

    public void setText25(String text25) {
        this.text25 = text25;
    }

    public void setText26(String text26) {
        this.text26 = text26;
    }

    public void setText27(List<String> text27) {
        this.text27 = text27;
    }

    // a20
    public void setText20(String text20) {
        this.text20 = text20;
    }

    // a23
    public void setText23(String text23) {
        this.text23 = text23;
    }

    // a29
    public void setText29(String text29) {
        this.text29 = text29;
    }

    // a39
    public void setText39(String text39) {
        this.text39 = text39;
    }

    public void setText33(String text33) {
        this.text33 = text33;
    }

    public void setText54(String text54) {
        this.text54 = text54;
    }

    public void setText14(String text14) {
        this.text14 = text14;
    }

    public void setText30(String text30) {
        this.text30 = text30;
    }

    public void setText31(String text31) {
        // Strings are immutable, so unlike with the collection setters, a caller cannot alter this
        // value after the call. An empty string is stored as is and stays distinct from null.
        this.text31 = text31;
    }

    public void setText41(String text41) {
        this.text41 = text41;
    }

    public void setText42(String text42) {
        this.text42 = text42;
    }

    public void setText73(Integer text73) {
        this.text73 = text73;
    }

    // a15
    public void setText15(String text15) {
        this.text15 = text15;
    }

    // a109
    public void setText109(String text109) {
        this.text109 = text109;
    }

    // a110
    public void setText110(String text110) {
        this.text110 = text110;
    }

    public void setText108(String text108) {
        this.text108 = text108;
    }

    // a8
    public void setText8(String text8) {
        this.text8 = text8;
    }

    public void setText58(String text58) {
        this.text58 = text58;
    }

    // a59
    public void setText59(String text59) {
        this.text59 = text59;
    }

    // a97
    public void setText97(String text97) {
        this.text97 = text97;
    }

    // a98
    public void setText98(String text98) {
        this.text98 = text98;
    }

    // a111
    public void setText111(String text111) {
        // Nothing runs after the assignment, so no other field is updated along with it. Keeping
        // related fields consistent is left to the caller.
        this.text111 = text111;
    }
}
