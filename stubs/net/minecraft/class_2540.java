/*
 * Unlike Minecraft's own packet buffer, which extends ByteBuf, this stub only wraps one and passes
 * on a few plain reads and writes.
 */
package net.minecraft;

import io.netty.buffer.ByteBuf;

/** Stand-in for the Minecraft client (host): a packet buffer over a netty ByteBuf (big-endian, as netty writes). */
public class class_2540 {
	private final ByteBuf buf;

	public class_2540(ByteBuf buf) {
		this.buf = buf;
	}

	public boolean isReadable() {
		return buf.isReadable();
	}

	public boolean readBoolean() {
		return buf.readBoolean();
	}

	public byte readByte() {
		return buf.readByte();
	}

	public class_2540 readBytes(byte[] dst) {
		buf.readBytes(dst);
		return this;
	}

	public int readInt() {
		return buf.readInt();
	}

	public long readLong() {
		return buf.readLong();
	}

	public float readFloat() {
		return buf.readFloat();
	}

	public double readDouble() {
		return buf.readDouble();
	}

	public class_2540 writeByte(int value) {
		buf.writeByte(value);
		return this;
	}

	public class_2540 writeInt(int value) {
		buf.writeInt(value);
		return this;
	}

	public class_2540 writeBoolean(boolean value) {
		buf.writeBoolean(value);
		return this;
	}

	public class_2540 writeFloat(float value) {
		buf.writeFloat(value);
		return this;
	}

	public class_2540 writeDouble(double value) {
		buf.writeDouble(value);
		return this;
	}

	public class_2540 writeBytes(byte[] src) {
		buf.writeBytes(src);
		return this;
	}
}
