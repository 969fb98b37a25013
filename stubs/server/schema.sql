-- Tables of the backend stand-in (stubs/server); each area of the app keeps its tables under its own heading.

-- == accounts ==
CREATE TABLE users (
    id INT PRIMARY KEY,
    user_chat_unique_key INT NOT NULL UNIQUE,
    surname VARCHAR(100) NOT NULL,
    firstname VARCHAR(100) NOT NULL,
    lastname VARCHAR(100) NOT NULL,
    gender VARCHAR(20) NOT NULL,
    email VARCHAR(200) NOT NULL UNIQUE,
    password VARCHAR(100) NOT NULL,
    status VARCHAR(20) NOT NULL,
    class_level VARCHAR(20) DEFAULT '' NOT NULL,
    class_level_name VARCHAR(100) DEFAULT '' NOT NULL,
    user_image VARCHAR(300) DEFAULT '' NOT NULL,
    phone_number VARCHAR(50) DEFAULT '' NOT NULL,
    location VARCHAR(100) DEFAULT '' NOT NULL,
    school VARCHAR(200) DEFAULT '' NOT NULL,
    academic_year VARCHAR(20) DEFAULT '' NOT NULL,
    current_term VARCHAR(20) DEFAULT '' NOT NULL,
    school_fees VARCHAR(20) DEFAULT '' NOT NULL,
    class_level_handling VARCHAR(20) DEFAULT '' NOT NULL,
    class_level_name_handling VARCHAR(100) DEFAULT '' NOT NULL,
    course_handling VARCHAR(100) DEFAULT '' NOT NULL,
    parent_id INT,
    last_seen VARCHAR(100) DEFAULT '' NOT NULL,
    firebase_token VARCHAR(300) DEFAULT '' NOT NULL
);

CREATE TABLE uploads (
    name VARCHAR(200) PRIMARY KEY,
    data BLOB NOT NULL
);

-- == home ==

-- == tasks ==
CREATE TABLE tasks (
    id INT AUTO_INCREMENT PRIMARY KEY,
    class_level INT NOT NULL,
    no_of_questions INT NOT NULL,
    created_by_teacher_id INT NOT NULL,
    subject VARCHAR(100) NOT NULL,
    title VARCHAR(200) NOT NULL,
    question VARCHAR(4000) NOT NULL,
    task_time VARCHAR(100) NOT NULL,
    teacher_name VARCHAR(200) NOT NULL,
    is_task_completed VARCHAR(10) NOT NULL
);

CREATE TABLE task_answers (
    id INT AUTO_INCREMENT PRIMARY KEY,
    class_level INT NOT NULL,
    task_id INT NOT NULL,
    subject VARCHAR(100) NOT NULL,
    title VARCHAR(200) NOT NULL,
    question VARCHAR(4000) NOT NULL,
    is_task_complete VARCHAR(10) NOT NULL,
    score VARCHAR(20) DEFAULT '0' NOT NULL,
    student_id INT NOT NULL,
    task_answer VARCHAR(4000) NOT NULL,
    student_name VARCHAR(300) NOT NULL,
    student_image VARCHAR(300) NOT NULL,
    class_level_name VARCHAR(100) NOT NULL,
    academic_year VARCHAR(20) NOT NULL,
    time_task_was_submitted VARCHAR(50) NOT NULL
);

-- == chats ==

-- == profile ==

-- == courses ==

-- == library ==
CREATE TABLE books (
    id INT AUTO_INCREMENT PRIMARY KEY,
    title VARCHAR(200) NOT NULL,
    description VARCHAR(2000) DEFAULT '' NOT NULL,
    image VARCHAR(300) DEFAULT '' NOT NULL,
    class_level VARCHAR(20) DEFAULT '' NOT NULL,
    category VARCHAR(100) DEFAULT '' NOT NULL,
    book_download_url VARCHAR(300) DEFAULT '' NOT NULL,
    view_count INT DEFAULT 0 NOT NULL,
    likes_count INT DEFAULT 0 NOT NULL,
    book_rating DOUBLE DEFAULT 0 NOT NULL
);

CREATE TABLE book_likes (
    book_id INT NOT NULL,
    liker_id INT NOT NULL,
    PRIMARY KEY (book_id, liker_id)
);

CREATE TABLE comments (
    id INT AUTO_INCREMENT PRIMARY KEY,
    commenter_id INT NOT NULL,
    book_id INT NOT NULL,
    comment_time VARCHAR(30) NOT NULL,
    comment VARCHAR(2000) NOT NULL,
    commenter_name VARCHAR(300) NOT NULL,
    comment_profile_image VARCHAR(300) DEFAULT '' NOT NULL
);

-- == attendance ==
CREATE TABLE attendance (
    id INT AUTO_INCREMENT PRIMARY KEY,
    student_id INT NOT NULL,
    class_level INT NOT NULL,
    subject VARCHAR(100) NOT NULL,
    attended VARCHAR(10) NOT NULL,
    date VARCHAR(20) NOT NULL,
    time VARCHAR(20) NOT NULL,
    teacher_name VARCHAR(200) NOT NULL,
    class_level_name VARCHAR(100) NOT NULL,
    academic_year VARCHAR(20) NOT NULL,
    current_term VARCHAR(20) NOT NULL
);

CREATE TABLE subjects (
    id INT AUTO_INCREMENT PRIMARY KEY,
    subject_name VARCHAR(100) NOT NULL
);

CREATE TABLE character_scores (
    id INT AUTO_INCREMENT PRIMARY KEY,
    student_id INT NOT NULL,
    title VARCHAR(200) NOT NULL,
    rating VARCHAR(50) NOT NULL,
    comment VARCHAR(1000) NOT NULL
);

-- == achievements ==

-- == report cards ==
CREATE TABLE report_cards (
    id INT AUTO_INCREMENT PRIMARY KEY,
    title VARCHAR(200) NOT NULL,
    class_level VARCHAR(20) NOT NULL
);

CREATE TABLE report_card_records (
    id INT AUTO_INCREMENT PRIMARY KEY,
    report_card_id INT NOT NULL,
    student_id INT NOT NULL,
    subject_name VARCHAR(100) NOT NULL,
    subject_score VARCHAR(20) NOT NULL,
    subject_grade VARCHAR(10) NOT NULL,
    class_level VARCHAR(20) NOT NULL
);

-- == fees ==

-- == events ==
CREATE TABLE class_events (
    id INT AUTO_INCREMENT PRIMARY KEY,
    title VARCHAR(200) NOT NULL,
    description VARCHAR(2000) NOT NULL,
    class_level VARCHAR(20) NOT NULL
);

-- type 'text' shows title and content; any other type shows image and opens url
CREATE TABLE notifications (
    id INT AUTO_INCREMENT PRIMARY KEY,
    type VARCHAR(20) NOT NULL,
    title VARCHAR(200) NOT NULL,
    content VARCHAR(2000) DEFAULT '' NOT NULL,
    image VARCHAR(300) DEFAULT '' NOT NULL,
    url VARCHAR(300) DEFAULT '' NOT NULL
);

