function newLevel() {
	Level.spawnMob(Player.getX() + 3, Player.getY(), Player.getZ(), 33);
}
