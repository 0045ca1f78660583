function newLevel() {
	Level.dropItem(Player.getX(), Player.getY(), Player.getZ(), 1, 297, 3, 0);
	Player.setHealth(20);
}
