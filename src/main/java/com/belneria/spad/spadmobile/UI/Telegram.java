/*
 * Holds one telegram as separate header and data bytes, together with a data type and a text
 * target, and serializes them with toByteArray. The data type set with setDataType decides the
 * output length: 9 bytes for type 1 or an unknown type, 10 for types 2 and 4, and 11 for type 3.
 * Only the byte setters and setTarget store anything; the other String-taking setters have empty
 * bodies.
 */
package com.belneria.spad.spadmobile.UI;

public class Telegram implements ITelegram {

	private byte control;
	private byte source1;
	private byte source2;
	private byte target1;
	private byte target2;
	private byte dataLength;
	private byte userData1;
	private byte userData2;
	private byte userData3;
	private byte userData4;
	private byte checkSum;
	private int dataType; //1: single byte, 2 and 4: two bytes, 3: three bytes
	/**
	 * A textual form of the target, kept apart from target1 and target2; toByteArray never writes
	 * it.
	 */
	private String target;

	public int getDataType() {
		return dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	@Override
	public byte getControl() {
		return control;
	}
	@Override
	public void setControl(String s) {
		
	}
	@Override
	public void setControl(byte b) {
		this.control = b;
	}

	@Override
	public byte getSource1() {
		return source1;
	}

	@Override
	public void setSource(String s) {

	}
	@Override
	public void setSource1(byte b) {
		this.source1 = b;
	}

	@Override
	public void setSource1(String s) {

	}

	@Override
	public byte getSource2() {
		return source2;
	}
	@Override
	public void setSource2(byte b) {
		this.source2 = b;
	}
	@Override
	public void setSource2(String s) {

	}
	@Override
	public byte getTarget1() {
		return target1;
	}
	@Override
	public void setTarget1(byte b) {
		this.target1 = b;
	}
	@Override
	public void setTarget1(String s) {

	}
	@Override
	public void setTarget(String s) {
		this.target = s;
	}

    public String getTarget() {
        return this.target;
    }
	@Override
	public byte getTarget2() {		
		return target2;
	}
	@Override
	public void setTarget2(byte b) {
		this.target2 = b;
	}
	@Override
	public void setTarget2(String s) {

	}
	@Override
	public byte getDataLength() {		
		return dataLength;
	}
	@Override
	public void setDataLength(byte b) {
		this.dataLength = b;
	}
	@Override
	public byte getUserData1() {
		return userData1;
	}
	@Override
	public void setUserData1(byte b) {
		this.userData1 = b;
	}
	@Override
	public byte getUserData2() {		
		return userData2;
	}
	@Override
	public void setUserData2(byte b) {
		this.userData2 = b;
	}

    @Override
    public byte getUserData4() {
        return userData4;
    }

    @Override
    public void setUserData4(byte b) {
        this.userData4 = b;
    }

    @Override
    public byte getUserData3() {
        return userData3;
    }

    @Override
    public void setUserData3(byte b) {
        this.userData3 = b;
    }

    @Override
	public byte getCheckSum() {		
		return checkSum;
	}
	@Override
	public void setCheckSum(byte b) {
		this.checkSum = b;		
	}

	/**
	 * Writes control, the two source bytes and the two target bytes at indexes 0 to 4, the data
	 * length at 5 and userData1 at 6. The remaining user data follows, and the checksum always
	 * ends the array. For type 3 the result has 11 bytes, with userData2 to userData4 at 7 to 9
	 * and the checksum at 10. For type 1 the checksum sits at 8, and userData3 and userData4 are
	 * left out.
	 */
	public byte[] toByteArray() {
		byte[] data;
		// The initial 9 is always overwritten by one of the branches below.
		int packetLength = 9;
		if(getDataType()==1)//Single Byte
			packetLength=9;
		else if(getDataType()==2 || getDataType() ==4)//Double byte
			packetLength=10;
		else if(getDataType()==3)//Three byte
			packetLength=11;
        else
            packetLength=9;

        data = new byte[packetLength];
		data[0]=getControl();
		data[1]=getSource1();
		data[2]=getSource2();
		data[3]=getTarget1();
		data[4]=getTarget2();		
        data[6] = getUserData1();
		if(getDataType()==1) {//Single Byte
			data[5] = getDataLength();
			data[7] = getUserData2();
			data[8] = getCheckSum();
		}
        else if(getDataType()==2 || getDataType() ==4) {
			data[5] = getDataLength();
			data[7] = getUserData2();
			data[8] = getUserData3();
			data[9] = getCheckSum();
		}
		else if(getDataType()==3) //Three Byte
        {
            data[5] = getDataLength();
            data[7] = getUserData2();
            data[8] = getUserData3();
            data[9] = getUserData4();
            data[10] = getCheckSum();

        }
        else {
            data[5] = getDataLength();
            data[7] = getUserData2();
            data[8] = getCheckSum();
        }
        
		return data;
	}
}
