function newLevel() {
	clientMessage("Welcome back!");
}
