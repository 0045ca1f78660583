function newLevel() {
	Level.setGameMode(1);
}
