/*
 * Converts between group-address text, raw KNX telegram fields and the byte packages sent to
 * controllers. When sending, createTelegram fills a Telegram from a KNX_Data target and value, and
 * getCheckSum then derives the last byte from the fields already set; CreateKNXPackage and
 * CreateExternalIOPackage build short byte arrays directly instead. When receiving, createKnxData
 * rebuilds the "main/middle/sub" address with getTargetGroupAddress and reads the value through
 * getValue, whose decoding depends on the app-wide KNX mode read from SPadMobile. Data types 1, 2
 * and 3 carry a single bit, one byte and a two-byte KNX float. The remaining methods are hex and
 * bit conversions, and getPins lists the set bits of a byte as 1-based positions.
 */
package com.belneria.spad.spadmobile.Helpers;

import android.util.Log;

import com.belneria.spad.spadmobile.Enum.KnxMode;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.UI.KNX_Data;
import com.belneria.spad.spadmobile.UI.Telegram;
import com.belneria.spad.spadmobile.util.DataUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tuwien.auto.calimero.KNXFormatException;
import tuwien.auto.calimero.dptxlator.DPTXlator2ByteFloat;
import tuwien.auto.calimero.dptxlator.DPTXlator8BitUnsigned;

public class TelegramHelper {

    public static final byte KNX_ROOT_HOPS = (byte) 0xE0;
    /**
     * As a byte this is -16, so in the int arithmetic of KnxRootCalc it clears only the lowest
     * four bits of km1.
     */
    public static final byte KNX_ROOT_MASK2 = (byte) 0xF0;

    /**
     * Indexed by a nibble value 0-15 in decToHex.
     */
    private final static char[] hexDigits = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };
    private final static int sizeOfIntInHalfBytes = 8;
    private final static int numberOfBitsInAHalfByte = 4;
    private final static int halfByte = 0x0F;

    /**
     * Get dec size
     *
     * @param val hex size string
     * @return dec size
     */
    public static byte hexToDec(String val) {
        // Subtracts 128 before the byte cast, mapping "00".."FF" onto -128..127: "FF" gives 255 -
        // 128 = 127 and "80" gives 0; larger input wraps in the cast, and non-hex text throws
        // NumberFormatException.
        return (byte) (Integer.parseInt(val, 16) - 128);
    }

    /**
     * Fills the eight characters from the right, taking the low nibble each time and then shifting
     * right by four, so the result always has eight upper-case digits: 255 gives "000000FF" and -1
     * gives "FFFFFFFF".
     */
    public static String decToHex(int dec) {
        StringBuilder hexBuilder = new StringBuilder(sizeOfIntInHalfBytes);
        hexBuilder.setLength(sizeOfIntInHalfBytes);
        for (int i = sizeOfIntInHalfBytes - 1; i >= 0; --i) {
            int j = dec & halfByte;
            hexBuilder.setCharAt(i, hexDigits[j]);
            dec >>= numberOfBitsInAHalfByte;
        }
        return hexBuilder.toString();
    }

    /**
     * Each digit multiplies the running total by 16 before it is added, so "1A" gives 1 * 16 + 10
     * = 26; an empty string returns 0, and long input wraps silently in the int.
     */
    public static int hexToDecimal(String hex) {
        int answer = 0;
        for (int i = 0; i < hex.length(); i++) {
            char c = hex.charAt(i);
            answer = answer * 16 + hexCharToDecimal(c);
        }
        return answer;
    }

    /**
     * Maps an output number 1-8 to the two hex digits of the single bit 1 << (n - 1), so "3" gives
     * "04" and "8" gives "80"; any other text, including "0" or "9", gives "00".
     */
    private static String getOutNumberHex(String number) {
        switch (number) {
            case "1":
                return "01";
            case "2":
                return "02";
            case "3":
                return "04";
            case "4":
                return "08";
            case "5":
                return "10";
            case "6":
                return "20";
            case "7":
                return "40";
            case "8":
                return "80";
            default:
                return "00";
        }
    }

    /**
     * Calculate and return KNX Root
     *
     * @param root KNX ROOT
     * @param km1  KNX ROOT MASK 1
     * @return root added to the upper bits of km1, or 0 if root is 16 or more
     */
    public static int KnxRootCalc(int root, int km1) {
        // Example: root 5 and km1 0xA7 (167) give 5 + (167 & -16) = 5 + 160 = 165.
        if (root < 16) {
            return root + (km1 & TelegramHelper.KNX_ROOT_MASK2);
        } else {
            return 0;
        }
    }

    /**
     * Builds a 16-byte scratch array but returns only its first nine bytes. The normal layout
     * needs at least three address parts, and the alternate layout reads the second part only when
     * the first starts with "O" or "I".
     */
    public static byte[] CreateExternalIOPackage(KNX_Data knxData, boolean IsAlternate) {
        byte[] data = new byte[16];
        data[0] = 2;
        data[1] = 5;
        data[2] = 1;
        String[] address = getAddressPart(knxData.getTarget());

        // For target "1/2/3" with a positive value outside IPKNXController mode, the result is 2,
        // 5, 1, 4, 4, 0, 0, 13, 3.
        if (!IsAlternate) {
            if (SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController) {
                // Byte.valueOf throws NumberFormatException when the middle part is non-numeric or
                // outside -128..127.
                data[2] = Byte.valueOf(address[1]);
            }

            // Byte 3 carries the output's bit mask, and byte 4 repeats it only for a positive
            // value; a value of zero or below clears both, overwriting the mask just written.
            data[3] = (byte) (hexToDecimal(getOutNumberHex(address[2])) & 0xFF);
            if (knxData.getData() > 0.0f) {
                data[4] = (byte) (hexToDecimal(getOutNumberHex(address[2])) & 0xFF);
            } else {
                data[3] = 0;
                data[4] = 0;
            }

            data[5] = 0;
            data[6] = 0;
            data[7] = 13;
            data[8] = 3;
        } else {
            // In the alternate layout, byte 1 becomes the middle part 0-5 when the first part
            // starts with "O" or "I", bytes 3-5 stay 0, and the tail is 3, 13, 10. A middle part
            // outside 0-5 leaves byte 1 at its initial 5.
            data[2] = (byte) 0xC0;
            data[6] = 3;
            data[7] = 13;
            data[8] = 10;
            if ((address[0].startsWith("O")) || (address[0].startsWith("I"))) {
                switch (address[1]) {
                    case "0":
                        data[1] = 0;
                        break;
                    case "1":
                        data[1] = 1;
                        break;
                    case "2":
                        data[1] = 2;
                        break;
                    case "3":
                        data[1] = 3;
                        break;
                    case "4":
                        data[1] = 4;
                        break;
                    case "5":
                        data[1] = 5;
                }
            } else {
                data[1] = 0;
            }
        }
        return Arrays.copyOfRange(data, 0, 9);
    }

    /**
     * Retrieve group address intger values
     *
     * @param target1 group address info part 1
     * @param target2 group address info part 2
     * @return Target Group Address String
     */
    public static String getTargetGroupAddress(byte target1, byte target2) {
        // Left-pads the bits of target1 to eight digits, then reads the top five as the main group
        // and the low three as the middle group, with target2 read unsigned as the sub group.
        // Example: target1 10 (00001010) and target2 200 give "1/2/200".
        int[] bin = DataUtils.decToBin(target1);
        int pad = 8 - bin.length;
        StringBuilder sb = new StringBuilder();

        while (pad != 0) {
            sb = new StringBuilder(sb.insert(0, "0").toString());
            pad--;
        }
        for (int aBin : bin) {
            sb.append(aBin);
        }
        return Integer.parseInt(sb.substring(0, 5), 2) + "/" + Integer.parseInt(sb.substring(5, 8), 2) + "/" + (target2 & 0xFF);
    }

    public static float getValue(Telegram telegram) {
        // Stays -1 when the length byte matches none of the cases.
        float returnValue = -1f;

        if (SPadMobile.getInstance().getKnxMode() == KnxMode.InternalKnxController) {

            // The length byte is formatted as two upper-case hex digits (the trailing space is
            // trimmed), so byte 0xE1 matches "E1". In this mode the C and D prefixes are accepted
            // as well as E; the low digit picks one bit, one byte or a two-byte float.
            if (String.format("%02X ", telegram.getDataLength()).trim().equals("E1")
                    || String.format("%02X ", telegram.getDataLength()).trim().equals("C1")
                    || String.format("%02X ", telegram.getDataLength()).trim().equals("D1")) {
                // The last digit is the lowest bit, so 0x81 yields 1 and 0x80 yields 0.
                int[] bin = DataUtils.decToBin(telegram.getUserData2() & 0xFF);
                if (bin.length > 0) {
                    returnValue = bin[(bin.length - 1)];
                }
            } else if (String.format("%02X ", telegram.getDataLength()).trim().equals("E2")
                    || String.format("%02X ", telegram.getDataLength()).trim().equals("C2")
                    || String.format("%02X ", telegram.getDataLength()).trim().equals("D2")) {
                returnValue = telegram.getUserData3() & 0xFF;
            } else if (String.format("%02X ", telegram.getDataLength()).trim().equals("E3")
                    || String.format("%02X ", telegram.getDataLength()).trim().equals("C3")
                    || String.format("%02X ", telegram.getDataLength()).trim().equals("D3")) {
                try {
                    // The translator's text may carry a unit after a space, so only the part
                    // before the first space is parsed. A KNXFormatException falls back to
                    // userData3 read as 0-255.
                    DPTXlator2ByteFloat dpttrans = new DPTXlator2ByteFloat(DPTXlator2ByteFloat.DPT_TEMPERATURE);
                    byte[] DATA1 = new byte[2];
                    DATA1[0] = telegram.getUserData3();
                    DATA1[1] = telegram.getUserData4();
                    dpttrans.setData(DATA1);
                    return Float.valueOf(dpttrans.getValue().split(" ")[0]);
                } catch (KNXFormatException e) {
                    e.printStackTrace();
                    returnValue = telegram.getUserData3() & 0xFF;
                }
            }

        } else if (SPadMobile.getInstance().getKnxMode() == KnxMode.DigitalIOController) {

            // Decodes exactly as the internal-controller branch above.
            if (String.format("%02X ", telegram.getDataLength()).trim().equals("E1")
                    || String.format("%02X ", telegram.getDataLength()).trim().equals("C1")
                    || String.format("%02X ", telegram.getDataLength()).trim().equals("D1")) {
                int[] bin = DataUtils.decToBin(telegram.getUserData2() & 0xFF);
                if (bin.length > 0) {
                    returnValue = bin[(bin.length - 1)];
                }
            } else if (String.format("%02X ", telegram.getDataLength()).trim().equals("E2")
                    || String.format("%02X ", telegram.getDataLength()).trim().equals("C2")
                    || String.format("%02X ", telegram.getDataLength()).trim().equals("D2")) {
                returnValue = telegram.getUserData3() & 0xFF;
            } else if (String.format("%02X ", telegram.getDataLength()).trim().equals("E3")
                    || String.format("%02X ", telegram.getDataLength()).trim().equals("C3")
                    || String.format("%02X ", telegram.getDataLength()).trim().equals("D3")) {
                try {
                    DPTXlator2ByteFloat dpttrans = new DPTXlator2ByteFloat(DPTXlator2ByteFloat.DPT_TEMPERATURE);
                    byte[] DATA1 = new byte[2];
                    DATA1[0] = telegram.getUserData3();
                    DATA1[1] = telegram.getUserData4();
                    dpttrans.setData(DATA1);
                    return Float.valueOf(dpttrans.getValue().split(" ")[0]);
                } catch (KNXFormatException e) {
                    e.printStackTrace();
                    returnValue = telegram.getUserData3() & 0xFF;
                }
            }

        } else {
            // Other modes accept only the E prefix: -31, -30 and -29 are the signed values of
            // 0xE1, 0xE2 and 0xE3.
            if (telegram.getDataLength() == -31) {
                int[] bin = DataUtils.decToBin(telegram.getUserData2() & 0xFF);
                if (bin.length > 0) {
                    returnValue = bin[(bin.length - 1)];
                }
            } else if (telegram.getDataLength() == -30) {
                returnValue = telegram.getUserData3() & 0xFF;

            } else if (telegram.getDataLength() == -29) {
                try {
                    DPTXlator2ByteFloat dpttrans = new DPTXlator2ByteFloat(DPTXlator2ByteFloat.DPT_TEMPERATURE);
                    byte[] DATA1 = new byte[2];
                    DATA1[0] = telegram.getUserData3();
                    DATA1[1] = telegram.getUserData4();
                    dpttrans.setData(DATA1);
                    return Float.valueOf(dpttrans.getValue().split(" ")[0]);

                } catch (Exception e) {
                    // Because every Exception is caught here, a number that Float.valueOf cannot
                    // parse also falls back to userData3.
                    e.printStackTrace();
                    returnValue = telegram.getUserData3() & 0xFF;
                }
            }
        }

        return returnValue;
    }

    /**
     * Create KNX Data Instance
     *
     * @param telegram received telegram
     * @return KNX Data
     */
    public static KNX_Data createKnxData(Telegram telegram) {

        // Type 3 telegrams are decoded as a two-byte float whatever their length byte says, and
        // other types go through getValue. The target is set before the try, so when decoding
        // throws, the returned object still carries the address but no decoded value.
        KNX_Data knxData = new KNX_Data();

        // Target address
        String address = getTargetGroupAddress(telegram.getTarget1(), telegram.getTarget2());
        knxData.setTarget(address);
        try {
            if (telegram.getDataType() == 3) {
                DPTXlator2ByteFloat dpttrans = new DPTXlator2ByteFloat(DPTXlator2ByteFloat.DPT_TEMPERATURE);
                byte[] DATA1 = new byte[2];
                DATA1[0] = telegram.getUserData3();
                DATA1[1] = telegram.getUserData4();
                dpttrans.setData(DATA1);
                String[] value = dpttrans.getValue().split(" ");

                knxData.setData(Float.valueOf(value[0]));
                knxData.setDataType(telegram.getDataType());
            } else {

                knxData.setData(getValue(telegram));
                knxData.setDataType(telegram.getDataType());
            }

        } catch (Exception ex) {
            Log.e("SPM_", "createKnxData()-> Exception  : " + ex.toString());
        }

        return knxData;
    }

    /**
     * Create a Telegram instance from KNX Data
     *
     * @param knxData received knx data
     * @return Telegram instance
     */
    public static Telegram createTelegram(KNX_Data knxData, boolean isResponse) {
        Telegram telegram = new Telegram();

        // Every "!" is removed, and the change is written back into the caller's knxData itself.
        if (knxData.getTarget().contains("!") || knxData.getTarget().contains("!!")) {
            knxData.setTarget(knxData.getTarget().replace("!", ""));
        }

        try {
            telegram.setDataType(knxData.getDataType());
            // Control byte 0xBC and a zero source address are fixed for every telegram built here.
            telegram.setControl((byte) 0xBC);
            telegram.setSource1((byte) 0x00);
            telegram.setSource2((byte) 0x00);

            String[] address = getAddressPart(knxData.getTarget());
            // Packs the main group above the three-bit middle group: "1/2/5" gives (1 << 3) + 2 =
            // 10 for target1 and 5 for target2, the inverse of getTargetGroupAddress. A
            // non-numeric part throws, and the rest, checksum included, is skipped.
            int targetNumber = (Integer.valueOf(address[0]) << 3) + Integer.valueOf(address[1]);
            byte target1 = (byte) targetNumber;


            byte target2 = (byte) ((Integer.valueOf(address[2])) & 0xFF);
            telegram.setTarget1(target1);
            telegram.setTarget2(target2);

            telegram.setUserData1((byte) 0x00);
            // For a request, userData2 carries 0x80 in its top bit, plus the bit value in its
            // lowest bit for type 1; a response uses 0x00 instead. Length bytes E1, E2 and E3 mark
            // one bit, one byte and two bytes of payload.
            if (isResponse == false) {
                if (knxData.getDataType() == 1) {
                    telegram.setDataLength((byte) 0xE1);
                    Log.e("SPM_", "GELEN : BIT_DATA");
                    if (knxData.getData() == 0.0) {
                        telegram.setUserData2((byte) 0x80);//10000000
                    } else {
                        telegram.setUserData2((byte) 0x81);//10000001
                    }
                } else if (knxData.getDataType() == 2) {
                    Log.e("SPM_", "GELEN : BYTE_DATA");
                    telegram.setDataLength((byte) 0xE2);
                    telegram.setUserData2((byte) 0x80);
                    // The float is cast to a byte through int, so 300 becomes 44 and any fraction
                    // is dropped.
                    telegram.setUserData3((byte) knxData.getData());
                } else if (knxData.getDataType() == 3) {
                    Log.e("SPM_", "GELEN : TWO_BYTE_DATA");
                    try {
                        DPTXlator2ByteFloat dpttrans = new DPTXlator2ByteFloat(DPTXlator2ByteFloat.DPT_TEMPERATURE);
                        // If the translator rejects the value, the KNXFormatException is caught
                        // just below, leaving the length and value bytes unset while the checksum
                        // is still computed.
                        dpttrans.setValue(knxData.getData());
                        byte[] data = dpttrans.getData();
                        telegram.setDataLength((byte) 0xE3);
                        telegram.setUserData2((byte) 0x80);
                        telegram.setUserData3(data[0]);
                        telegram.setUserData4(data[1]);
                        Log.e("SPM_", "DATA 2 :" + telegram.getUserData2());
                        Log.e("SPM_", "DATA 3 :" + telegram.getUserData3());
                        Log.e("SPM_", "DATA 4 :" + telegram.getUserData4());
                    } catch (KNXFormatException kf) {
                        Log.e("SPM_", "Error : " + kf.toString());
                        kf.printStackTrace();
                    }
                } else if (knxData.getDataType() == 4) {
                    try {
                        DPTXlator8BitUnsigned dtpuc =
                                new DPTXlator8BitUnsigned(DPTXlator8BitUnsigned.DPT_VALUE_1_UCOUNT);
                        // When the 8-bit translator rejects the value, its exception is caught
                        // locally and the length byte stays unset.
                        dtpuc.setValue((int) knxData.getData());
                        byte[] data = dtpuc.getData();
                        telegram.setDataLength((byte) 0xE2);
                        telegram.setUserData2((byte) 0x80);
                        telegram.setUserData3(data[0]);
                    } catch (KNXFormatException e) {
                        e.printStackTrace();
                    }


                }
            } else {
                if (knxData.getDataType() == 1) {
                    telegram.setDataLength((byte) 0xE1);
                    if (knxData.getData() == 0.0) {
                        telegram.setUserData2((byte) 0x00);
                    } else {
                        telegram.setUserData2((byte) 0x01);
                    }
                } else if (knxData.getDataType() == 2) {
                    telegram.setDataLength((byte) 0xE2);
                    telegram.setUserData2((byte) 0x00);
                    telegram.setUserData3((byte) knxData.getData());
                } else if (knxData.getDataType() == 3) {
                    // Unlike the request path, a KNXFormatException here reaches the outer catch,
                    // so the telegram comes back without a checksum.
                    DPTXlator2ByteFloat dpttrans = new DPTXlator2ByteFloat(DPTXlator2ByteFloat.DPT_TEMPERATURE);
                    dpttrans.setValue(knxData.getData());
                    telegram.setDataLength((byte) 0xE3);
                    telegram.setUserData2((byte) 0x00);
                    telegram.setUserData3(dpttrans.getData()[0]);
                    telegram.setUserData4(dpttrans.getData()[1]);
                } else if (knxData.getDataType() == 4) {
                    telegram.setDataLength((byte) 0xE2);
                    telegram.setUserData2((byte) 0x00);
                    telegram.setUserData3((byte) knxData.getData());
                }

            }

            // Must run last, because getCheckSum reads every field set above.
            telegram.setCheckSum(getCheckSum(telegram));
        } catch (Exception ex) {
            try {
                Log.e("Create Telegram", ex.getMessage());
            } catch (Throwable ignored) {
                // a failing log call must not keep the telegram from being returned
            }
        } catch (Throwable ignored) {
        }

        return telegram;
    }

    /**
     * Calculates the first byte of Target Group Address with decimal format
     *
     * @param mainGroup main group of the address
     * @param subGroup  middle group of the address
     * @return Target Group Address Part 1
     */
    public static byte getTargetGroupAddressFirstByte(String mainGroup, String subGroup) {
        int[] binMG = DataUtils.decToBin(Integer.valueOf(mainGroup));
        int[] binSG = DataUtils.decToBin(Integer.valueOf(subGroup));
        // Fills eight digits with five main-group bits and then three middle-group bits, so the
        // result equals main * 8 + middle: "1" and "2" give 00001010, parsed as 10. Main must be
        // 0-31 and middle 0-7 for each to fit its field.
        int[] array = new int[8];
        StringBuilder binary = new StringBuilder();
        int pad = 5 - binMG.length;
        int cnt = 0;
        while (!(pad == 0)) {
            array[cnt] = 0;
            cnt++;
            pad--;
        }
        for (int aBinMG : binMG) {
            array[cnt] = aBinMG;
            cnt++;
        }

        pad = 3 - binSG.length;
        while (!(pad == 0)) {
            array[cnt] = 0;
            cnt++;
            pad--;
        }
        for (int aBinSG : binSG) {
            array[cnt] = aBinSG;
            cnt++;
        }

        boolean saw1 = false;
        for (int i = 0; i < array.length; i++) {
            if (array[i] != 0 || saw1) {
                binary.append(array[i]);
                saw1 = true;
            }
        }
        // Main and middle both 0 leave no digits after the leading zeros are dropped, and parseInt
        // would reject the empty string.
        if (binary.length() == 0) binary = new StringBuilder("0");

        // parsed as int so that values with the highest bit set wrap to a negative byte
        return (byte) Integer.parseInt(binary.toString(), 2);
    }

    /**
     * Calculates the second byte of Target Group Address with decimal format
     * Byte size must be fixed to 11111111
     *
     * @param subGroup sub group of the address
     * @return Target Group Address Part 2
     */
    public static byte getTargetGroupAddressSecondByte(String subGroup) {
        // Only the low eight bits are kept, so "300" gives 44 and "255" gives -1 as a byte.
        int address2 = Integer.valueOf(subGroup);
        return (byte) (address2 & 0xFF);
    }

    public static byte getCheckSum(Telegram telegram) {

        // For each of the eight digit positions, counts the 1 bits at that position across
        // control, both source bytes, both target bytes, the length byte, userData1 and userData2.
        // It adds userData3 for types 2 and 4, and userData3 and userData4 for type 3. An even
        // count sets that checksum digit to 1: if three of the bytes have a 1 there, the count is
        // odd and the digit is 0.
        int array[] = new int[8];
        for (int i = 0; i < 8; i++) {
            int sum = 0;
            sum += DataUtils.ArrayLengthFix(DataUtils.decToBin(telegram.getControl() & 0xFF),
                    8)[i];
            sum += DataUtils.ArrayLengthFix(DataUtils.decToBin(telegram.getSource1()
                    & 0xFF), 8)[i];
            sum += DataUtils.ArrayLengthFix(DataUtils.decToBin(telegram.getSource2()
                    & 0xFF), 8)[i];
            sum += DataUtils.ArrayLengthFix(DataUtils.decToBin(telegram.getTarget1()
                    & 0xFF), 8)[i];
            sum += DataUtils.ArrayLengthFix(DataUtils.decToBin(telegram.getTarget2()
                    & 0xFF), 8)[i];
            sum += DataUtils.ArrayLengthFix(DataUtils.decToBin(telegram.getDataLength()
                    & 0xFF), 8)[i];
            sum += DataUtils.ArrayLengthFix(DataUtils.decToBin(telegram.getUserData1()
                    & 0xFF), 8)[i];
            sum += DataUtils.ArrayLengthFix(DataUtils.decToBin(telegram.getUserData2()
                    & 0xFF), 8)[i];

            if (telegram.getDataType() == 2 || telegram.getDataType() == 4) {
                sum += DataUtils.ArrayLengthFix(DataUtils.decToBin(telegram.getUserData3()
                        & 0xFF), 8)[i];
            } else if (telegram.getDataType() == 3) {
                sum += DataUtils.ArrayLengthFix(DataUtils.decToBin(telegram.getUserData3()
                        & 0xFF), 8)[i];
                sum += DataUtils.ArrayLengthFix(DataUtils.decToBin(telegram.getUserData4()
                        & 0xFF), 8)[i];
            }

            // Type 1 ignores the counts and sets every digit to 1.
            if (telegram.getDataType() == 1) {
                array[i] = 1;
            } else {
                array[i] = (sum % 2 == 0) ? 1 : 0;
            }

        }
        try {
            // If the digits cannot be parsed as binary, the array is logged and 0 is returned.
            return (byte) Integer.parseInt(DataUtils.getStringFromIntArray(array), 2);
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                Log.d("KNX", "Telegram Create Error " + Arrays.toString(array));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Byte.parseByte("00", 16);
        }
    }

    public static byte[] CreateKNXPackage(KNX_Data knxData, boolean IsAlternate) {
        // Layout: 2, 0, data type, 0xBC, 14, the three address parts, 0, then the value bytes and
        // a closing 13, 3; i always points at the last byte written, and the copy keeps i + 1
        // bytes. For "1/2/3" as type 1 with a non-zero value, the result is the twelve bytes 2, 0,
        // 1, 0xBC, 14, 1, 2, 3, 0, 0x81, 13, 3.
        byte[] data = new byte[16];
        int i = 0;
        data[i] = 2;
        data[(i + 1)] = 0;
        i += 2;
        // Index 2 is skipped here and filled with the data type once that is known.
        i++;
        data[i] = (byte) 0xBC;
        i++;
        data[i] = 14;
        i++;
        String[] address = getAddressPart(knxData.getTarget());
        // Each address part is sent whole, masked to one byte, rather than packed as in
        // createTelegram.
        data[i] = (byte) (Integer.valueOf(address[0]) & 0xFF);
        i++;
        data[i] = (byte) (Integer.valueOf(address[1]) & 0xFF);
        i++;
        data[i] = (byte) (Integer.valueOf(address[2]) & 0xFF);
        i++;
        data[i] = 0;
        i++;

        if (!IsAlternate) {


            // Type 1 yields 12 bytes, type 2 yields 13 and type 3 yields 14. The first value byte,
            // 128 or 129, carries the same top-bit flag as createTelegram.
            if (knxData.getDataType() == 1) {
                data[2] = 1;
                if (knxData.getData() == 0.0F) {
                    data[i] = ((byte) 128);
                } else {
                    data[i] = ((byte) 129);
                }
                i++;
                data[i] = 13;
                i++;
                data[i] = 3;
            } else if (knxData.getDataType() == 2) {
                data[2] = 2;
                data[i] = ((byte) 128);
                i++;
                data[i] = (byte) knxData.getData();
                i++;
                data[i] = 13;
                i++;
                data[i] = 3;
            } else if (knxData.getDataType() == 3) {

                data[2] = 3;
                try {
                    DPTXlator2ByteFloat dpttrans = new DPTXlator2ByteFloat(DPTXlator2ByteFloat.DPT_TEMPERATURE);
                    dpttrans.setValue(knxData.getData());
                    byte[] tempData = dpttrans.getData();
                    data[i] = ((byte) 128);
                    i++;
                    data[i] = tempData[0];
                    i++;
                    data[i] = tempData[1];
                    i++;
                    data[i] = 13;
                    i++;
                    data[i] = 3;
                } catch (KNXFormatException ex) {
                    ex.printStackTrace();
                    // the package keeps its full length, with the value bytes left empty
                    i = 13;
                }


            } else {
                // other data types: header plus three empty bytes
                i = 11;
            }
        } else {
            // The alternate form ignores the value and data type: byte 2 is 1 and the tail is 0,
            // 13, 3, twelve bytes in all.
            data[2] = 1;
            data[i] = 0;
            i++;
            data[i] = 13;
            i++;
            data[i] = 3;
        }

        return Arrays.copyOfRange(data, 0, i + 1);
    }

    /**
     * Split target address data
     *
     * @param data received target address
     * @return target address
     */
    public static String[] getAddressPart(String data) {
        // A "/" after the first character selects slash splitting; otherwise the string is split
        // on dots. "1/2/3" and "1.2.3" both give {"1", "2", "3"}, while a leading "/" falls to the
        // dot branch.
        if (data.indexOf("/") > 0) {
            return data.split("/");
        } else {
            return data.split("\\.");
        }
    }

    private static int eleminate(int data) {
        // Clears the highest set bit of a value in 1..255 by taking it modulo that bit's power of
        // two, checked from 128 down: 133 gives 133 % 128 = 5, 64 gives 64 % 32 = 0, and 1 or 2
        // give 0.
        if (data > 128) {
            return data % 128;
        } else if (data > 64) {
            return data % 64;
        } else if (data > 32) {
            return data % 32;
        } else if (data > 16) {
            return data % 16;
        } else if (data > 8) {
            return data % 8;
        } else if (data > 4) {
            return data % 4;
        } else if (data > 2) {
            return data % 2;
        } else {
            return 0;
        }
    }

    /**
     * Retrieve open pins
     *
     * @param data PIN
     * @return PIN
     */
    public static int[] getPins(int data) {
        // Shifts a negative byte value into 0..255, so -123 becomes 133.
        if (data < 0) {
            data = data + 256;
        }
        List<Integer> pins = new ArrayList<>();
        // Each pass records the 1-based position of the highest set bit and then clears it, so 133
        // (10000101) yields {8, 3, 1}, highest first. Once data reaches 0 the remaining passes add
        // nothing, and an input of 0 yields an empty array.
        for (int i = 0; i < 8; i++) {
            if (data > 2) {
                pins.add(getOutval(data));
                data = eleminate(data);
            } else if (data == 2 || data == 1) {
                pins.add(getOutval(data));
                data = eleminate(data);
            }
        }
        int[] ret = new int[pins.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = pins.get(i);
        }
        return ret;
    }

    private static int getOutval(int val) {
        if (val < 0) {
            val += 256;
        }

        // Returns the 1-based position of the highest set bit in 0..255; 0 and 1 both give 1.
        if (val >= 128)
            return 8;
        else if (val >= 64)
            return 7;
        else if (val >= 32)
            return 6;
        else if (val >= 16)
            return 5;
        else if (val >= 8)
            return 4;
        else if (val >= 4)
            return 3;
        else if (val >= 2)
            return 2;
        else
            return 1;

    }

    public static int hexCharToDecimal(char hex) {
        // 'C' gives 'C' - 'A' + 10 = 12 and '7' gives 7; any other character is treated as a
        // decimal digit by subtracting '0'.
        if (hex >= 'A' && hex <= 'F') {
            return (hex - 'A' + 10);
        } else {
            return (hex - '0');
        }
    }

}
