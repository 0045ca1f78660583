function destroyBlock(x, y, z, side) {
	Level.dropItem(x, y + 5, z, 1, 50, 8, 0);
}
