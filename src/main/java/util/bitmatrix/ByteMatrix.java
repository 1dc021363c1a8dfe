/*
 * Stores a width-by-height byte grid in rows indexed as bytes[y][x], while get, set and setBit
 * take x first. toString prints each cell as " 0", " 1" or two spaces for any other value, one row
 * per line.
 */
package util.bitmatrix;

public final class ByteMatrix {

	public final byte[][] bytes;
	public final int width;
	public final int height;

	public ByteMatrix(int width, int height) {
		bytes = new byte[height][width];
		this.width = width;
		this.height = height;
	}

	public byte get(int x, int y) {
		return bytes[y][x];
	}

	public void set(int x, int y, int value) {
		// The int is narrowed to a byte, keeping only its low 8 bits, so 257 is stored as 1.
		bytes[y][x] = (byte) value;
	}
	
	public void setBit(int x, int y, boolean bit) {
		bytes[y][x] = (byte) (bit ? 1 : 0);
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder(2 * width * height + 2);
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				switch (bytes[y][x]) {
				case 0:
					result.append(" 0");
					break;
				case 1:
					result.append(" 1");
					break;
				default:
					result.append("  ");
					break;
				}
			}
			result.append('\n');
		}
		return result.toString();
	}
	
}
